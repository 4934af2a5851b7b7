/*
 * Reads and writes Spark row datasets as Avro files at one path, and rejects a null or empty path
 * when the adapter is built. Both operations log the path and rethrow any failure as a
 * StorageException that carries the original message and cause.
 */
package com.welderel.fif.sparketl.dal

import com.welderel.fif.sparketl.util.StringNullable._
import com.welderel.fif.sparketl.flow.ConstantsModel
import org.apache.log4j.Logger
import org.apache.spark.sql.{Dataset, Row, SaveMode, SparkSession}

class AvroRowStorageAdapter(filePath: String, overwrite: Boolean = ConstantsModel.storageDefaultOverwrite) extends StoragePort[Row] {

  if (filePath.isNullOrEmpty) {
    throw new StorageException(s"filePath is null or empty")
  }

  private val logger = Logger.getLogger(getClass)

  def read(implicit spark: SparkSession): Dataset[Row] = {
    try {
      logger.info(s"Reading $filePath")
      spark.read.format(ConstantsModel.avroFormat).load(filePath)
    } catch {
      case ex: Throwable => throw new StorageException(ex.getMessage, ex.getCause)
    }
  }

  def write(data: Dataset[Row]): Unit = {
    try {
      // Without overwrite the write fails when the path already exists; with it, the existing data
      // is replaced.
      var saveMode = SaveMode.ErrorIfExists
      if (overwrite) {
        saveMode = SaveMode.Overwrite
      }
      logger.info(s"Writing $filePath (overwrite = $overwrite)")
      data.write.format(ConstantsModel.avroFormat).mode(saveMode).save(filePath)
    } catch {
      case ex: Throwable => throw new StorageException(ex.getMessage, ex.getCause)
    }
  }
}
