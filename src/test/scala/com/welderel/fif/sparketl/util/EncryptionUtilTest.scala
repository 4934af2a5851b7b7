/*
 * Checks that EncryptionUtil picks its cipher by name: each name encrypts and decrypts back with
 * its own key form, "AES" chooses by key length, and a bad length or an unknown name is refused.
 */
package com.welderel.fif.sparketl.util

import com.welderel.fif.sparketl.SparkSuite

class EncryptionUtilTest extends SparkSuite {

  private val textKey = "0123456789abcdef"
  private val textIv = "fedcba9876543210"
  private val base64Key = "MDEyMzQ1Njc4OWFiY2RlZg=="
  private val base64Iv = "ZmVkY2JhOTg3NjU0MzIxMA=="

  private def encrypt(cipher: String, key: String, salt: String): String =
    applyUdf(EncryptionUtil.createEncryptorFromCipher(cipher, key, salt), "Ann Smith").head

  test("each cipher name encrypts with its own key form and decrypts back") {
    // AES-CORP takes the 24-character Base64 key and IV, AES-DF the 16-character text ones, AES
    // either form, and FPE a text key and a tweak.
    for ((cipher, key, salt) <- Seq(("AES-CORP", base64Key, base64Iv), ("AES-DF", textKey, textIv),
      ("FPE", textKey, "tweak"), ("AES", textKey, textIv), ("AES", base64Key, base64Iv))) {
      val encrypted = encrypt(cipher, key, salt)
      assert(encrypted != "Ann Smith")
      assert(applyUdf(EncryptionUtil.createDecryptorFromCipher(cipher, key, salt), encrypted) == Seq("Ann Smith"))
    }
    // FPE keeps the length, so "Ann Smith" stays 9 characters.
    assert(encrypt("FPE", textKey, "tweak").length == "Ann Smith".length)
  }

  test("AES picks the text key at 16 characters and the Base64 key at 24") {
    // Equal ciphertexts show that "AES" with a 16-character key takes the AES-DF path; with the
    // same key and IV the output repeats.
    assert(encrypt("AES", textKey, textIv) == encrypt("AES-DF", textKey, textIv))
    assert(encrypt("AES", base64Key, base64Iv) == encrypt("AES-CORP", base64Key, base64Iv))
  }

  test("AES with a key of another length and an unknown cipher name throw IllegalArgumentException") {
    intercept[IllegalArgumentException](EncryptionUtil.createEncryptorFromCipher("AES", "short", textIv))
    intercept[IllegalArgumentException](EncryptionUtil.createDecryptorFromCipher("AES", "short", textIv))
    // Names are matched by case, so "aes-df" is unknown.
    intercept[IllegalArgumentException](EncryptionUtil.createEncryptorFromCipher("aes-df", textKey, textIv))
    intercept[IllegalArgumentException](EncryptionUtil.createDecryptorFromCipher("DES", textKey, textIv))
  }
}
