/*
 * Turns a cipher name from ConstantsModel into a Spark UDF that encrypts or decrypts with the
 * given key and salt, delegating to the AES or format-preserving service. The encrypt and decrypt
 * paths match case by case. The deprecated auto name chooses AES by key length: a 16-character key
 * selects the text variant and a 24-character key selects the base64 variant. Any other name or
 * length throws IllegalArgumentException.
 */
package com.welderel.fif.sparketl.util

import com.welderel.fif.sparketl.aes.AesEncryptService
import com.welderel.fif.sparketl.flow.ConstantsModel._
import com.welderel.fif.sparketl.fpe.FormatPreservingEncryptionService
import org.apache.log4j.Logger
import org.apache.spark.sql.expressions.UserDefinedFunction

object EncryptionUtil {
  private val logger: Logger = Logger.getLogger(getClass)

  /**
   * Lazy, so these messages are built only when the auto path logs them.
   */
  private lazy val detectAesText: String = s"$encryptNameAesText detected"
  private lazy val detectAesBase64: String = s"$encryptNameAesBase64 detected"

  def createEncryptorFromCipher(cipher: String, key:String, salt:String):UserDefinedFunction =
    // Backticks make each case compare against the constant's value instead of binding a new
    // variable.
    cipher match {
      case `encryptNameAesBase64`  => AesEncryptService.createEncryptorFromBase64(key, salt)
      case `encryptNameAesText`    => AesEncryptService.createEncryptorFromText(key, salt)
      case `encryptNameFpe`        => FormatPreservingEncryptionService.createEncryptorText(key, salt)
      case `encryptNameAesAuto`    => createDeprecatedAESEncryptor(key, salt)
      case _ => throw new IllegalArgumentException(s"unknown encryptCipher: $cipher")
    }

  def createDecryptorFromCipher(cipher: String, key:String, salt:String):UserDefinedFunction =
    cipher match {
      case `encryptNameAesBase64`  => AesEncryptService.createDecryptorFromBase64(key, salt)
      case `encryptNameAesText`    => AesEncryptService.createDecryptorFromText(key, salt)
      case `encryptNameFpe`        => FormatPreservingEncryptionService.createDecryptorText(key, salt)
      case `encryptNameAesAuto`    => createDeprecatedAESDecryptor(key, salt)
      case _ => throw new IllegalArgumentException(s"unknown decryptCipher: $cipher")
    }

  @deprecated
  private def createDeprecatedAESEncryptor(key:String, salt:String):UserDefinedFunction = {
    logger.warn(s"encryptor's $encryptNameAesAuto cipher is deprecated. Guessing from key length")
    // Length counts characters, not bytes; for example, a 24-character key selects the base64
    // encryptor.
    key.length match {
      case 16 =>
        logger.info(detectAesText)
        AesEncryptService.createEncryptorFromText(key, salt)
      case 24 =>
        logger.info(detectAesBase64)
        AesEncryptService.createEncryptorFromBase64(key, salt)
      case _  => throw new IllegalArgumentException(s"unknown length: ${key.length}")
    }
  }

  @deprecated
  private def createDeprecatedAESDecryptor(key:String, salt:String):UserDefinedFunction = {
    logger.warn(s"decryptor's $encryptNameAesAuto cipher is deprecated. Guessing from key length")
    // Uses the same length rule as the encryptor, so a key picks matching encrypt and decrypt
    // variants.
    key.length match {
      case 16 =>
        logger.info(detectAesText)
        AesEncryptService.createDecryptorFromText(key, salt)
      case 24 =>
        logger.info(detectAesBase64)
        AesEncryptService.createDecryptorFromBase64(key, salt)
      case _  => throw new IllegalArgumentException(s"unknown length: ${key.length}")
    }
  }

}
