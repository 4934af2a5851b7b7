/*
 * Builds Spark SQL UDFs that AES-CBC encrypt strings to Base64 text and decrypt Base64 text back
 * to strings, with the key and IV fixed when the UDF is created. The public factories accept the
 * key and IV either as Base64 or as raw text, convert them to bytes, and hand them to the two
 * private builders. Null column values come back as null in both directions.
 */
package com.welderel.fif.sparketl.aes

import org.apache.log4j.Logger
import org.apache.spark.sql.expressions.UserDefinedFunction
import org.apache.spark.sql.functions._

import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.{IvParameterSpec, SecretKeySpec}

object AesEncryptService {

  private val algorithm = "AES/CBC/PKCS5Padding"
  /**
   * Keys, IVs, plaintext and decrypted output all go through the JVM default charset, so
   * encrypting and decrypting JVMs must share the same default.
   */
  private val charset: Charset = Charset.defaultCharset()
  private val decoder: java.util.Base64.Decoder = java.util.Base64.getDecoder
  private val encoder: java.util.Base64.Encoder = java.util.Base64.getEncoder
  private val logger: Logger = Logger.getLogger(getClass)

  def createEncryptorFromBase64(key: String, iv: String): UserDefinedFunction = {
    createEncryptor(decoder.decode(key.getBytes(charset)), decoder.decode(iv.getBytes(charset)))
  }

  def createDecryptorFromBase64(key: String, iv: String): UserDefinedFunction = {
    createDecryptor(decoder.decode(key.getBytes(charset)), decoder.decode(iv.getBytes(charset)))
  }

  def createEncryptorFromText(key: String, iv: String): UserDefinedFunction = {
    createEncryptor(key.getBytes(charset), iv.getBytes(charset))
  }

  def createDecryptorFromText(key: String, iv: String): UserDefinedFunction = {
    createDecryptor(key.getBytes(charset), iv.getBytes(charset))
  }

  /**
   * Key bytes must be 16, 24 or 32 long and IV bytes 16, otherwise Cipher.init throws when the UDF
   * first runs on a non-null row.
   */
  private def createEncryptor(key: Array[Byte], iv: Array[Byte]): UserDefinedFunction = {
    udf((inputText: String) =>
      inputText match {
        case text: String =>
          val ivParameter = new IvParameterSpec(iv)
          val secretKey = new SecretKeySpec(key, "AES")
          // Cipher objects are stateful, so each row gets a new one rather than sharing one across
          // executor threads.
          val encryptor = Cipher.getInstance(algorithm)
          encryptor.init(Cipher.ENCRYPT_MODE, secretKey, ivParameter)
          val encrypted = encryptor.doFinal(text.getBytes(charset))
          encoder.encodeToString(encrypted)
        // A null input matches no String pattern and lands here.
        case _ => null
      }
    )
  }

  private def createDecryptor(key: Array[Byte], iv: Array[Byte]): UserDefinedFunction = {
    udf((inputText: String) =>
      inputText match {
        case text: String =>
          // texts shorter than two characters cannot be valid Base64 ciphertext
          if (text.length < 2) {
            logger.info(s"cannot decrypt short text: $text")
            null
          } else {
            val ivParameter = new IvParameterSpec(iv)
            val secretKey = new SecretKeySpec(key, "AES")
            val decryptor = Cipher.getInstance(algorithm)
            decryptor.init(Cipher.DECRYPT_MODE, secretKey, ivParameter)
            // Invalid Base64 or a wrong key makes decode or doFinal throw, which fails the Spark
            // task.
            val decrypted = decryptor.doFinal(decoder.decode(text.getBytes(charset)))
            new String(decrypted)
          }
        case _ => null
      }
    )
  }

}
