/*
 * Builds Spark UDFs that encrypt, decrypt or filter string columns with FF1 format-preserving
 * encryption from the idealista fpe library, over fixed alphabets for free text, digits, email
 * addresses and phone numbers. Each public factory picks one alphabet and delegates to a private
 * builder. The encryptor and decryptor builders are parallel, so a round trip needs the same
 * alphabet, key and tweak on both sides. In every UDF, null strings and strings shorter than 2
 * characters are returned unchanged.
 */
package com.welderel.fif.sparketl.fpe

import com.idealista.fpe.FormatPreservingEncryption
import com.idealista.fpe.builder.FormatPreservingEncryptionBuilder
import com.idealista.fpe.config.{GenericDomain, GenericTransformations}

import org.apache.log4j.Logger
import org.apache.spark.sql.expressions.UserDefinedFunction
import org.apache.spark.sql.functions.udf

/** Spark Format Preserving Encryption
  */
@SerialVersionUID(-345908673458L)
object FormatPreservingEncryptionService extends Serializable {
    // Values shorter than 2 characters are passed through unchanged

    private val charsText = ("!#$%&\"()*+,-./|" + """;0123456789:<=>?@[\]""" + "ABCDEFGHIJK" + "LMNOPQRSTUVWXYZa" + "bcdefghijklmno" + "pqrstuvwxyz{}~" + "¡¢£¤¥¦§¨©ª«¬ ®¯" + "°±²³´µ¶·¸¹º»¼½¾" + "¿ÀÁÂÃÄÅÆÇÈÉÊËÌ" + "ÍÎÏÐÑÒÓÔÕÖ×ØÙÚÛ" + "ÜÝÞßàáâãäåæçèéê" + "ëìíîïðñòóôõö÷øù" + "úûüýþÿ" + "^_'`").toCharArray

    /**
     * Each array serves as the alphabet and the character transformations of a domain; this one
     * gives a 10-symbol domain.
     */
    private val charsNumber = "0123456789".toCharArray
    private val charsEmail = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!#$%&\\*+-/=?^`{|}~.@".toCharArray
    private val charsPhone = "0123456789+-() ".toCharArray

    /**
     * A fresh FF1 encryptor is built inside the closure for every null-free input of length 2 or
     * more. The key and tweak strings become bytes through getBytes, which uses the platform
     * default charset.
     */
    private def createEncryptor (chars: Array[Char], key: String, tweak: String): UserDefinedFunction = udf((text: String) => {
        if(null != text && text.length >= 2) {
            val alphabet = new GenericAlphabetModel(chars)
            val transformer = new GenericTransformations(chars)
            val domain = new GenericDomain(alphabet, transformer, transformer)
            // The key bytes feed the default pseudo-random function, and the default length range
            // decides which input lengths the encryptor accepts.
            val encryptor = FormatPreservingEncryptionBuilder.ff1Implementation
                .withDomain(domain)
                .withDefaultPseudoRandomFunction(key.getBytes)
                .withDefaultLengthRange()
                .build
            try {
                encryptor.encrypt(text, tweak.getBytes)
            } catch {
                // Any failure becomes a logged error plus a null cell, so one bad row does not
                // stop the Spark job. Only the text length is logged, not the value.
                case ex: Throwable =>
                    Logger.getLogger(classOf[FormatPreservingEncryption])
                        .error(s"encrypt: ${ex.getClass.getName}\nText length: ${text.length}")
                    null
            }
        } else text
    })

    /**
     * Mirrors createEncryptor with decrypt in place of encrypt.
     */
    private def createDecryptor(chars: Array[Char], key: String, tweak: String): UserDefinedFunction =  udf((text: String) => {
        if(null != text && text.length >= 2) {
            val alphabet = new GenericAlphabetModel(chars)
            val transformer = new GenericTransformations(chars)
            val domain = new GenericDomain(alphabet, transformer, transformer)
            val decryptor = FormatPreservingEncryptionBuilder.ff1Implementation
                .withDomain(domain)
                .withDefaultPseudoRandomFunction(key.getBytes)
                .withDefaultLengthRange()
                .build
            try {
                decryptor.decrypt(text, tweak.getBytes)
            } catch {
                // Unlike the encryptor, this log line includes the full input text.
                case ex: Throwable =>
                    Logger.getLogger(classOf[FormatPreservingEncryption])
                        .error(s"decrypt: ${ex.getClass.getName}\nText: ${text}")
                    null
            }
        } else text
    })

    // Keeps only the characters that belong to the given alphabet
    private def createCleaner(chars: Array[Char]): UserDefinedFunction = udf((text: String) => {
        // Matches the encryptors' pass-through for null and one-character values.
        if(null == text || text.length < 2){
            text
        } else {
            val result = new StringBuilder(text.length)
            text.toCharArray.foreach(c => {
                // Any character outside the alphabet is dropped. With charsPhone, "Tel: +1 (555)"
                // becomes " +1 (555)".
                if(chars.contains(c))
                    result.append(c)
            })
            result.toString()
        }
    })

    /**
     * Each factory fixes one alphabet, and a value round-trips only through the decryptor of the
     * same kind with the same key and tweak.
     */
    def createEncryptorText(key: String, tweak: String): UserDefinedFunction = createEncryptor(chars = charsText, key = key, tweak = tweak)
    def createEncryptorNumber(key: String, tweak: String): UserDefinedFunction = createEncryptor(chars = charsNumber, key = key, tweak = tweak)
    def createEncryptorEmail(key: String, tweak: String): UserDefinedFunction = createEncryptor(chars = charsEmail, key = key, tweak = tweak)
    def createEncryptorPhone(key: String, tweak: String): UserDefinedFunction = createEncryptor(chars = charsPhone, key = key, tweak = tweak)

    def createDecryptorText(key: String, tweak: String): UserDefinedFunction = createDecryptor(chars = charsText, key = key, tweak = tweak)
    def createDecryptorNumber(key: String, tweak: String): UserDefinedFunction = createDecryptor(chars = charsNumber, key = key, tweak = tweak)
    def createDecryptorEmail(key: String, tweak: String): UserDefinedFunction = createDecryptor(chars = charsEmail, key = key, tweak = tweak)
    def createDecryptorPhone(key: String, tweak: String): UserDefinedFunction = createDecryptor(chars = charsPhone, key = key, tweak = tweak)

    /**
     * These are defs, so each access creates a new UDF.
     */
    def createCleanerText: UserDefinedFunction = createCleaner(chars = charsText)
    def createCleanerNumber: UserDefinedFunction = createCleaner(chars = charsNumber)
    def createCleanerEmail: UserDefinedFunction = createCleaner(chars = charsEmail)
    def createCleanerPhone: UserDefinedFunction = createCleaner(chars = charsPhone)

}
