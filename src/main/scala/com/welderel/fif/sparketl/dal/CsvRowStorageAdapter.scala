/*
 * Reads and writes Spark row datasets as delimited text files at one path, applying the same
 * separator, quote and header settings on both sides. The constructor rejects a null or empty
 * path, a separator or quote longer than one character, and a schema that is empty but not null.
 * Failures in either operation are rethrown as StorageException with the original message and
 * cause.
 */
package com.welderel.fif.sparketl.dal

import com.welderel.fif.sparketl.util.StringNullable._
import com.welderel.fif.sparketl.flow.ConstantsModel
import org.apache.log4j.Logger
import org.apache.spark.sql.{Dataset, Row, SaveMode, SparkSession}

class CsvRowStorageAdapter(
                            filePath: String,
                            separator: String = "\u001f",
                            schema: String = null,
                            quote: String = "",
                            overwrite: Boolean = ConstantsModel.storageDefaultOverwrite,
                            header: Boolean = false
                          ) extends StoragePort[Row] {

  if (filePath.isNullOrEmpty) {
    throw new StorageException(s"filePath is null or empty")
  }

  if (separator.isLongerThanOneChar) {
    throw new StorageException("separator is longer than one character")
  }

  if (quote.isLongerThanOneChar) {
    throw new StorageException("quote is longer than one character")
  }

  // A null schema is allowed and means no schema is set on read; only an empty string is rejected.
  if (schema.isEmptyAndNotNull) {
    throw new StorageException("schema is empty")
  }

  private val logger = Logger.getLogger(getClass)

  def read(implicit spark: SparkSession): Dataset[Row] = {
    try {
      logger.info(s"Reading $filePath (sep = $separator, quote = $quote, header = $header)")
      val reader = spark.read
        .option(ConstantsModel.csvOptSeparator, separator)
        .option(ConstantsModel.csvOptQuote, quote)
        .option(ConstantsModel.csvOptHeader, header)
      if (schema != null) {
        // The returned reader is not kept, yet the schema still applies because DataFrameReader
        // setters update and return the same reader. The schema is a DDL string such as 'id INT,
        // name STRING'.
        reader.schema(schema)
      }
      reader.csv(filePath)
    } catch {
      case ex: Throwable => throw new StorageException(ex.getMessage, ex.getCause)
    }
  }

  def write(data: Dataset[Row]): Unit = {
    try {
      logger.info(s"Writing $filePath (overwrite = $overwrite, sep = $separator, quote = $quote, header = $header)")
      var saveMode = SaveMode.ErrorIfExists
      if (overwrite) {
        saveMode = SaveMode.Overwrite
      }
      data.write
        .mode(saveMode)
        .option(ConstantsModel.csvOptSeparator, separator)
        .option(ConstantsModel.csvOptQuote, quote)
        .option(ConstantsModel.csvOptHeader, header)
        .csv(filePath)
    } catch {
      case ex: Throwable => throw new StorageException(ex.getMessage, ex.getCause)
    }
  }
}
