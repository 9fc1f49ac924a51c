/*
 * Regenerates a victory-point section in each .txt file directly under the mod root's
 * history/states folder. Each file's provinces list and victory_points blocks are merged into one
 * value per province. The result is written into the history block between marker comments,
 * replacing any earlier section. An I/O error ends the run, leaving later files unwritten.
 */
package fefi.simple.gfx.vps

import better.files.{File, *}

import java.io.IOException
import java.nio.charset.StandardCharsets
import java.nio.file.StandardOpenOption

@main
def vps(modRoot: String) =
  try
    val historyPath = File(s"$modRoot/history/states/")
    val historyFiles = historyPath.list(_.extension.contains(".txt"), maxDepth = 1).toSeq
    println(s"Processing ${historyFiles.size} state history files...")

    // Comment lines and whitespace may sit between the brace and the province/value pair; only the
    // first pair in each block is captured.
    val vpRegex = "victory_points\\s*=\\s*\\{(?:(?:#[^\\n]*)|\\s)*(\\d+)\\s*(\\d+)\\s*}".r
    val provincesRegex = "provinces\\s*=\\s*\\{([^}]+)}".r
    val provinceRegex = "\\d+".r
    // Matching an existing generated section through its end marker lets a rerun replace it
    // instead of stacking a second copy.
    val endReplaceRegex = "(?s)history\\s*=\\s*\\{\\s*\\t(?:### MACHINE-GENERATED SECTION ###.*### END OF MACHINE-GENERATED SECTION ###\\r\\n\\t\\t)?".r

    val rewrittenFiles = historyFiles.map(file => {
      val str = file.contentAsString(charset = UnicodeCharset(StandardCharsets.UTF_8))

      val provinces = provincesRegex.findFirstMatchIn(str).map(_.group(1)).getOrElse("")
      // Listed provinces start at 0 so those without victory points still appear; e.g. provinces
      // {1 2} with victory_points {2 5} yields (2,5) then (1,0).
      val provinceValues = provinceRegex.findAllIn(provinces).map(province => (province.toInt, 0))
      val vpValues = vpRegex.findAllIn(str).collect { case vpRegex(province, value) =>
        (province.toInt, value.toInt)
      }
      val all = (provinceValues ++ vpValues).toSeq

      // Keep the highest value per province, then order by value descending and province ascending
      val ordered = all
        .groupBy((province, _) => province).values
        .toSeq
        .map(g => g.sortBy((province, value) => value).reverse.head)
        .sortBy((province, value) => province).reverse
        .sortBy((province, value) => value).reverse
        .map((province, value) => s"add_to_array = { THIS.vp_provinces = $province } add_to_array = { THIS.vp_values = $value }")
      val lines = Seq(
        s"### MACHINE-GENERATED SECTION ###",
        s"# Do not touch, unless you've edited the victory points,",
        s"# in which case you should regenerate the whole set."
      ) ++ ordered :+ s"### END OF MACHINE-GENERATED SECTION ###"

      val rewrite = endReplaceRegex.replaceFirstIn(str, "history = {\r\n" + lines.map(l => s"\t\t$l").mkString("\r\n") + "\r\n\t\t")
      // Truncating makes the rewritten text replace the whole file.
      file.writeText(rewrite)(charset = UnicodeCharset(StandardCharsets.UTF_8), openOptions = Seq(StandardOpenOption.TRUNCATE_EXISTING))
    })

    println(s"Done processing ${rewrittenFiles.size} files.")
  catch
    case io: IOException =>
      println(s"An I/O exception occurred: ${io.getClass.getSimpleName} - ${io.getMessage}")
