/*
 * Provides the shared Compose pieces for experiment screens: a section heading, tinted pill tags,
 * a feasibility chip, an illustration tile loaded from app assets, and two experiment cards.
 * ExperimentCard and TonightCard both draw ExperimentIcon from the experiment's id and palette.
 * ExperimentCard also builds Pill and FeasibilityBadge from the experiment's tier, safety level
 * and feasibility. Every composable here holds no state and reads only its parameters and FamTheme
 * values.
 */
package cn.rw.familylab.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PanTool
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.rw.familylab.core.FamTheme
import cn.rw.familylab.core.Feasibility
import cn.rw.familylab.core.ThemePalette
import cn.rw.familylab.core.Tier
import cn.rw.familylab.data.Experiment
import coil.compose.AsyncImage
import coil.request.ImageRequest

/** Standard section heading: title + optional faint subtitle. */
@Composable
fun SectionHeading(title: String, subtitle: String?) {
    // Bottom alignment lines up the bottom edges of the large title and the smaller subtitle, and
    // the subtitle's 1dp bottom padding lifts it slightly off that edge.
    Row(verticalAlignment = Alignment.Bottom) {
        Text(
            text = title,
            fontSize = FamTheme.Type.cardTitle,
            fontWeight = FontWeight.SemiBold,
            color = FamTheme.ink,
        )
        // When the subtitle is null, only the title is drawn. The two leading spaces in the string
        // act as the gap, so an empty subtitle still renders those spaces.
        if (subtitle != null) {
            Text(
                text = "  $subtitle",
                fontSize = FamTheme.Type.tag,
                color = FamTheme.inkFaint,
                modifier = Modifier.padding(bottom = 1.dp),
            )
        }
    }
}

/** A small pill tag. */
@Composable
fun Pill(
    text: String,
    color: Color = FamTheme.brand,
    leading: (@Composable () -> Unit)? = null,
) {
    // One colour drives the whole pill: the background uses it at 13% alpha and the text uses it
    // at full strength. RoundedCornerShape(50) means 50% corners, which gives fully round ends.
    Row(
        modifier = Modifier
            .background(color.copy(alpha = 0.13f), RoundedCornerShape(50))
            .padding(horizontal = 9.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // With no leading content, the text is the only child, so spacedBy adds no gap.
        leading?.invoke()
        Text(text, fontSize = FamTheme.Type.tag, color = color, fontWeight = FontWeight.SemiBold)
    }
}

/** Feasibility chip: icon plus label, tinted by feasibility. */
@Composable
fun FeasibilityBadge(f: Feasibility) {
    // This when has no else branch, so it must cover every Feasibility value. A new value will not
    // compile until it gets an icon here.
    val icon = when (f) {
        Feasibility.Ready -> Icons.Default.Home
        Feasibility.Shop -> Icons.Default.ShoppingCart
        Feasibility.Specialist -> Icons.Default.PanTool
    }
    // Same shape as Pill, but the background alpha is 0.14, the gap is 5dp, and the tint comes
    // from the Feasibility value.
    Row(
        modifier = Modifier
            .background(f.tint.copy(alpha = 0.14f), RoundedCornerShape(50))
            .padding(horizontal = 9.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // The null contentDescription marks the icon as decorative, because the label text next to
        // it carries the meaning.
        Icon(icon, null, tint = f.tint, modifier = Modifier.size(14.dp))
        Text(
            f.label,
            fontSize = FamTheme.Type.tag,
            color = f.tint,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** Illustration tile keyed by experiment id (asset illustration). */
@Composable
fun ExperimentIcon(
    experimentId: String,
    palette: ThemePalette,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    // ImageRequest.Builder needs an Android Context, so it is read from the composition here.
    val context = LocalContext.current
    // The clip on the Box also clips the image inside it. The light palette background stays
    // visible while the image loads or when no asset matches.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(FamTheme.Radius.md))
            .background(palette.light),
        contentAlignment = Alignment.Center,
    ) {
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data("file:///android_asset/icons/$experimentId.jpg")
                .crossfade(true)
                .build(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = contentScale,
        )
    }
}

/** The experiment list card — tile + title + theme + metadata. */
@Composable
fun ExperimentCard(
    experiment: Experiment,
    modifier: Modifier = Modifier,
) {
    // Background and border come before padding, so they cover the full card, and the 14dp padding
    // only insets the content.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(FamTheme.paper, RoundedCornerShape(FamTheme.Radius.md))
            .border(1.dp, FamTheme.line, RoundedCornerShape(FamTheme.Radius.md))
            .padding(14.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The tile has a fixed 104×96dp size, and its image is scaled with the default Crop.
        ExperimentIcon(
            experimentId = experiment.id,
            palette = experiment.palette,
            modifier = Modifier.size(width = 104.dp, height = 96.dp),
        )
        Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
            Text(
                experiment.title,
                fontSize = FamTheme.Type.cardTitle,
                fontWeight = FontWeight.SemiBold,
                color = FamTheme.ink,
                maxLines = 2,
            )
            // Metadata row: theme name, a separator dot, grade band, then the optional tier and
            // safety pills.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(experiment.theme, fontSize = FamTheme.Type.tag, color = experiment.palette.deep, fontWeight = FontWeight.SemiBold)
                Text("·", color = FamTheme.inkFaint)
                Text("${experiment.gradeBand} 年级", fontSize = FamTheme.Type.tag, color = FamTheme.inkSoft)
                // Only curated experiments get the accent pill with the sparkle icon.
                if (experiment.tier == Tier.Curated) {
                    Pill("精编", FamTheme.accent) {
                        Icon(Icons.Default.AutoAwesome, null, tint = FamTheme.accent, modifier = Modifier.size(11.dp))
                    }
                }
                // The safety level is matched as a raw string. Only exactly "high" or "medium"
                // adds a pill, and any other value, including other letter cases, adds nothing.
                when (experiment.safety.level) {
                    "high" -> Pill("高注意", FamTheme.danger) {
                        Icon(Icons.Default.Warning, null, tint = FamTheme.danger, modifier = Modifier.size(11.dp))
                    }
                    "medium" -> Pill("需留意", FamTheme.caution) {
                        Icon(Icons.Default.Info, null, tint = FamTheme.caution, modifier = Modifier.size(11.dp))
                    }
                    else -> {}
                }
            }
            Text(experiment.durationLabel, fontSize = FamTheme.Type.caption, color = FamTheme.inkSoft)
            FeasibilityBadge(experiment.feasibility)
        }
    }
}

/** A compact fixed-width card: illustration above the title. */
@Composable
fun TonightCard(experiment: Experiment, modifier: Modifier = Modifier) {
    // The card is fixed at 160dp wide and the Column has no padding, so the illustration runs edge
    // to edge.
    Column(
        modifier = modifier
            .width(160.dp)
            .background(FamTheme.paper, RoundedCornerShape(FamTheme.Radius.md))
            .border(1.dp, FamTheme.line, RoundedCornerShape(FamTheme.Radius.md)),
    ) {
        // ExperimentIcon clips itself with Radius.md, the same radius as the card border, so the
        // top corners line up.
        ExperimentIcon(
            experimentId = experiment.id,
            palette = experiment.palette,
            modifier = Modifier.fillMaxWidth().height(100.dp),
        )
        // Titles longer than two lines are cut off, since no overflow style is set.
        Text(
            experiment.title,
            fontSize = FamTheme.Type.tag,
            fontWeight = FontWeight.SemiBold,
            color = FamTheme.ink,
            modifier = Modifier.padding(10.dp),
            maxLines = 2,
        )
    }
}
