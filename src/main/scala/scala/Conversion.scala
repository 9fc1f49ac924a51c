package scala
/**
 * With one abstract apply, a lambda can implement a Conversion.
 */
@java.lang.FunctionalInterface
abstract class Conversion[-T, +U] extends (T => U) {
  def apply(x: T): U

  /** Converts `x` by applying this conversion. */
  extension (x: T) def convert: U = apply(x)
}
