/*
 * Tests the vps task by writing state files under history/states in a fresh temporary mod root,
 * running vps on that root, and comparing each file's rewritten text with the expected result. The
 * generated helper builds the machine-generated block that vps is expected to insert after the
 * opening "state={\n" line.
 */
package fefi.simple.gfx.vps

import java.nio.file.{Files, Path}

class VictoryPointsTaskTest extends munit.FunSuite:
  /**
   * Province 11 has points in both the plain and the dated block, while 2 and 9 appear only in the
   * provinces list.
   */
  val body = "victory_points = {\n\t\t\t# Paris\n\t\t\t11 9\n\t\t}\n\t\t1939.1.1 = { victory_points = { 7 3 } victory_points = { 11 30 } }\n\t\tvictory_points = { 5 3 }\n\t}\n\tprovinces={ 11 5 7 2 9 }\n}\n"
  val state = "state={\n\thistory={\n\t\t" + body

  /**
   * Joining with "\r\n\t\t" and adding one more separator means each generated line ends with
   * CRLF, and the original body then resumes at two-tab indent.
   */
  def generated(values: (Int, Int)*) =
    val lines = Seq("\thistory = {", "### MACHINE-GENERATED SECTION ###", "# Do not touch, unless you've edited the victory points,",
      "# in which case you should regenerate the whole set.") ++ values.map((province, value) =>
      s"add_to_array = { THIS.vp_provinces = $province } add_to_array = { THIS.vp_values = $value }")
    (lines :+ "### END OF MACHINE-GENERATED SECTION ###").mkString("\r\n\t\t") + "\r\n\t\t"

  def stateFile(root: Path, name: String) = root.resolve(s"history/states/$name")

  def mod(files: (String, String)*): Path =
    // Each call gets its own directory, so tests never see one another's files.
    val root = Files.createTempDirectory("mod")
    for (name, text) <- files do
      Files.createDirectories(stateFile(root, name).getParent)
      Files.writeString(stateFile(root, name), text)
    root

  def read(root: Path, name: String) = Files.readString(stateFile(root, name))

  test("writes the highest value per province, by value, ties by province, then the provinces with 0"):
    val root = mod("1.txt" -> state)
    vps(root.toString)
    // Province 11 keeps 30 over 9. Provinces 5 and 7 tie at 3, so 5 comes first. Provinces 2 and 9
    // get 0.
    assertEquals(read(root, "1.txt"), "state={\n" + generated(11 -> 30, 5 -> 3, 7 -> 3, 2 -> 0, 9 -> 0) + body)

  test("a rerun replaces the generated section and leaves no old bytes"):
    val root = mod("1.txt" -> state)
    vps(root.toString)
    val changed = body.replace("{ 11 30 }", "{ 11 1 }")
    // Only the original body is swapped, so the earlier generated section stays in the file for
    // the second run to replace.
    Files.writeString(stateFile(root, "1.txt"), read(root, "1.txt").replace(body, changed))
    vps(root.toString)
    assertEquals(read(root, "1.txt"), "state={\n" + generated(11 -> 9, 5 -> 3, 7 -> 3, 2 -> 0, 9 -> 0) + changed)

  test("leaves files without a tab-indented history block, not .txt or in a subfolder as they were"):
    // The first file's history block is space-indented and on one line.
    val files = Seq("1.txt" -> "state={\n history={ owner = FRA }\n}\n", "2.md" -> state, "sub/3.txt" -> state)
    val root = mod(files*)
    vps(root.toString)
    for (name, text) <- files do assertEquals(read(root, name), text)

  test("reports a mod root without history/states"):
    val out = java.io.ByteArrayOutputStream()
    // Console.withOut captures what vps prints.
    Console.withOut(out)(vps(Files.createTempDirectory("mod").toString))
    assert(out.toString.startsWith("An I/O exception occurred: NoSuchFileException - "), out.toString)
