// The host side of the admin app under Robolectric: a runner that registers the device key store
// stand-in before Robolectric creates the Application (App opens its encrypted store in onCreate).
package feed.stub

import org.robolectric.RobolectricTestRunner

class HostRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        AndroidKeyStoreProvider.install()
    }
}
