package com.welderel.fif.sparketl.util

import scala.language.implicitConversions

/**
 * class that extends <b>String</b> with extra validations through an implicit conversion
 * @param string instance of String
 */
class StringNullable(string:String) {
  /** Checks if a string is null or empty */
  lazy val isNullOrEmpty:Boolean = string == null || string.isEmpty

  /**
   * Checks if a string is empty but not null.
   * This is useful when a distinction should be made between null and empty.
   */
  lazy val isEmptyAndNotNull:Boolean = string != null && string.isEmpty

  /**
   * Checks if a string is more than one character length.
   * Null string returns false.
   */
  lazy val isLongerThanOneChar:Boolean = string != null && string.length > 1
}

object StringNullable {
  /**
   * Importing this conversion adds the checks to any String, including null, because every check
   * tests for null first. For example, "a" is not longer than one char.
   */
  implicit def stringToStringNullable(string:String): StringNullable = new StringNullable(string)
}
