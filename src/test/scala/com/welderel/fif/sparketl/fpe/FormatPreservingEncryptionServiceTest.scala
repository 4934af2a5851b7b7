/*
 * Checks the format-preserving UDFs for numbers and the phone cleaner through applyUdf, using a
 * 16-character key and a tweak.
 */
package com.welderel.fif.sparketl.fpe

import com.welderel.fif.sparketl.SparkSuite

class FormatPreservingEncryptionServiceTest extends SparkSuite {

  private val key = "0123456789abcdef"
  private val tweak = "tweak"

  test("ciphertext keeps the alphabet and the length, and decrypt gives the text back") {
    val encrypted = applyUdf(FormatPreservingEncryptionService.createEncryptorNumber(key, tweak), "4111111111111111")
    assert(encrypted.head != "4111111111111111")
    assert(encrypted.head.matches("[0-9]{16}"))
    val decrypted = applyUdf(FormatPreservingEncryptionService.createDecryptorNumber(key, tweak), encrypted: _*)
    assert(decrypted == Seq("4111111111111111"))
  }

  test("null and values under two characters pass unchanged, a value that fails gives null") {
    val encryptor = FormatPreservingEncryptionService.createEncryptorNumber(key, tweak)
    // "12ab" has letters outside the number alphabet, so encryption fails and gives null, while
    // the one-character "7" is returned as is.
    assert(applyUdf(encryptor, null, "7", "12ab") == Seq(null, "7", null))
    assert(applyUdf(FormatPreservingEncryptionService.createDecryptorNumber(key, tweak), null, "7", "12ab") == Seq(null, "7", null))
  }

  test("cleaners keep only the alphabet's characters, short values as they are") {
    // The letters of "ext" are dropped but the space before them stays; "x", under two characters,
    // is kept even though it is not a phone character.
    assert(applyUdf(FormatPreservingEncryptionService.createCleanerPhone, "+34 (600) 12-34 ext", "x") == Seq("+34 (600) 12-34 ", "x"))
  }
}
