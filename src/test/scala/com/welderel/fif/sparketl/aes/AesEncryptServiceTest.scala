/*
 * Checks the AES UDFs made from a text key and IV: a round trip, null passing through both ways,
 * and short input to the decryptor.
 */
package com.welderel.fif.sparketl.aes

import com.welderel.fif.sparketl.SparkSuite

import java.util.Base64

class AesEncryptServiceTest extends SparkSuite {

  private val key = "0123456789abcdef"
  private val iv = "fedcba9876543210"

  test("encrypt gives Base64 ciphertext that decrypt turns back into the text; null gives null") {
    val encrypted = applyUdf(AesEncryptService.createEncryptorFromText(key, iv), "card 4111", null)
    assert(encrypted.head != "card 4111")
    // "card 4111" is 9 bytes, so once padded it fills one 16-byte AES block, and the Base64
    // ciphertext decodes to 16 bytes.
    assert(Base64.getDecoder.decode(encrypted.head).length == 16)
    assert(encrypted(1) == null)
    assert(applyUdf(AesEncryptService.createDecryptorFromText(key, iv), encrypted: _*) == Seq("card 4111", null))
  }

  test("decrypting fewer than two characters gives null") {
    assert(applyUdf(AesEncryptService.createDecryptorFromText(key, iv), "a", "") == Seq(null, null))
  }
}
