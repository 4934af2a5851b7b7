/*
 * Reads and writes Spark row datasets through a BigQuery table, built either directly or from a bq
 * URL that the companion apply parses. The URL can carry a save mode after a plus sign and a row
 * filter after the table. Reads pass the filter, writes pass the save mode, and both rethrow
 * failures as StorageException.
 */
package com.welderel.fif.sparketl.dal

import com.welderel.fif.sparketl.util.StringNullable._
import com.welderel.fif.sparketl.flow.ConstantsModel
import org.apache.spark.sql.{Dataset, Row, SaveMode, SparkSession}

object BigQueryRowStorageAdapter {

  // bq[+saveMode]://table[/filter]
  private val TableOnly = """^bq(\+([A-z]+))?://([^/]+)/?$""".r
  private val TableAndFilter = """^bq(\+([A-z]+))?://([^/]+)/(.+)$""".r

  private def parseSaveMode(text: String): SaveMode =
    text match {
      case ConstantsModel.saveModeOverwrite => SaveMode.Overwrite
      case ConstantsModel.saveModeAppend => SaveMode.Append
      case ConstantsModel.saveModeErrorIfExists => SaveMode.ErrorIfExists
      // Unknown text falls back to ErrorIfExists, and so does a URL with no mode, whose group is
      // null.
      case _ => SaveMode.ErrorIfExists
    }

  def apply(url: String): BigQueryRowStorageAdapter = {
    url match {
      case TableAndFilter(_, saveModeText, table, filter) =>
        new BigQueryRowStorageAdapter(table, filter, parseSaveMode(saveModeText))
      case TableOnly(_, saveModeText, table) =>
        new BigQueryRowStorageAdapter(table, saveMode = parseSaveMode(saveModeText))
      case _ =>
        throw new StorageException(s"invalid url: $url")
    }
  }
}

class BigQueryRowStorageAdapter(table: String, filter: String = null, saveMode: SaveMode = SaveMode.ErrorIfExists) extends StoragePort[Row] {

  if (table.isNullOrEmpty) {
    throw new StorageException("table is null or empty")
  }

  def read(implicit spark: SparkSession): Dataset[Row] = {
    try {

      val reader = spark.read
        .format(ConstantsModel.bigqueryOptFormat)
        .option(ConstantsModel.bigqueryOptTable, table)
      // An empty filter is treated the same as no filter.
      if (filter.isNullOrEmpty) reader.load()
      else reader.option("filter", filter).load()

    } catch {
      case ex: Throwable => throw new StorageException(ex.getMessage, ex.getCause)
    }
  }

  def write(data: Dataset[Row]): Unit = {
    try {

      data.write
        .format(ConstantsModel.bigqueryOptFormat)
        .mode(saveMode)
        .option(ConstantsModel.bigqueryOptTable, table)
        .option(ConstantsModel.bigqueryOptIntermediateFormat, ConstantsModel.bigqueryValIntermediateFormat)
        .save()

    } catch {
      case ex: Throwable => throw new StorageException(ex.getMessage, ex.getCause)
    }
  }

}
