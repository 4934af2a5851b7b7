/*
 * Character alphabet for format-preserving encryption; its radix is the array length.
 */
package com.welderel.fif.sparketl.fpe

import com.idealista.fpe.config.Alphabet

private[fpe] class GenericAlphabetModel(chars:Array[Char]) extends Alphabet {
  def availableCharacters(): Array[Char] = chars
  def radix(): java.lang.Integer = chars.length
}
