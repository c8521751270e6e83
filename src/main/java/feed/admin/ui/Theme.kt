/*
 * Sets up the admin app's light Material 3 look and a shared card container. A private color
 * scheme built mostly from AdminColors and a typography that overrides only the medium headline
 * are applied together by AdminTheme. AdminCard stacks its children in a full-width, white,
 * rounded card with a thin border.
 */
package feed.admin.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Surface and text on primary are fixed to white, and both outline roles use the one border color,
 * so all outlined elements share a single stroke color.
 */
private val scheme = lightColorScheme(
    primary = AdminColors.primary,
    background = AdminColors.background,
    surface = Color.White,
    onPrimary = Color.White,
    onBackground = AdminColors.text,
    onSurface = AdminColors.text,
    onSurfaceVariant = AdminColors.textSecondary,
    outline = AdminColors.border,
    outlineVariant = AdminColors.border,
)

/**
 * Every other text style keeps the Material 3 default; the color set here travels with the style
 * wherever it is used unchanged.
 */
private val typography = Typography(
    headlineMedium = TextStyle(fontSize = 28.sp, lineHeight = 34.sp, fontWeight = FontWeight.SemiBold, color = AdminColors.text),
)

@Composable
fun AdminTheme(content: @Composable () -> Unit) = MaterialTheme(colorScheme = scheme, typography = typography, content = content)

@Composable
fun AdminCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // fillMaxWidth is chained after the caller's modifier, so a card always spans the available
    // width, and the Column makes the children stack vertically.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, AdminColors.border),
        content = { Column(content = content) },
    )
}
