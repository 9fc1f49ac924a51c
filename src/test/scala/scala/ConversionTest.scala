/*
 * Checks a lambda as a Conversion, applied through its imported convert extension.
 */
package scala

class ConversionTest extends munit.FunSuite:
  test("a lambda implements a Conversion and convert applies it"):
    val length: Conversion[String, Int] = _.length
    import length.convert
    assertEquals("four".convert, 4)
