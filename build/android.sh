#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (run by maven-antrun-plugin, from the project folder):
# unpacks the AARs that maven-dependency-plugin copied to target/aar (main ones' classes into target/classes,
# test-only ones' into target/test-classes), then runs Debian's aapt over src/main/res and the main AARs' res,
# making R.java for feed.admin and each library package, the resource apk, and the test_config.properties
# that Robolectric reads.   Usage: build/android.sh FRAMEWORK_RES_APK
set -euo pipefail
fw=$1
top=$PWD
t=$top/target
x=$t/aar/x
mkdir -p "$x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

# $1 = folder of AARs, $2 = where their classes go
unpack() {
  local aar d j
  for aar in "$1"/*.aar; do
    d=$x/$(basename "$aar" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$2" && jar xf "$j")
    done
    # aapt2-only shorthand and an attribute that this framework-res lacks
    find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' \
      -e 's|<attr name="android:lStar"\s*/>||g' {} +
  done
}
unpack "$t/aar/main" "$t/classes"
main_dirs=()
for aar in "$t"/aar/main/*.aar; do main_dirs+=("$x/$(basename "$aar" .aar)"); done
unpack "$t/aar/all" "$t/test-classes"

res=(-S src/main/res)
pkgs=()
for d in "${main_dirs[@]}"; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$fw" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=feed.admin
PROPS
