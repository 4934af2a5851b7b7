package com.welderel.fif.sparketl.util

import scala.language.implicitConversions

/**
 * class that extends <b>Int</b> with extra validations through an implicit conversion
 * @param v instance of Int
 */
class IntegerValidate(v: Int) {
  /** Validates if integer is lower than 1 */
  lazy val isLowerThanOne: Boolean = v < 1
}

object IntegerValidate {
  /**
   * Importing this conversion lets any Int call isLowerThanOne. Zero and negatives give true.
   */
  implicit def intToIntegerValidate(v: Int): IntegerValidate = new IntegerValidate(v)
}
