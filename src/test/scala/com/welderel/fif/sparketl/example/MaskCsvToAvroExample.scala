package com.welderel.fif.sparketl.example

import com.welderel.fif.sparketl.dal.{AvroRowStorageAdapter, CsvRowStorageAdapter}
import com.welderel.fif.sparketl.flow.{PipelineService, StagePort}
import com.welderel.fif.sparketl.util.EncryptionUtil
import org.apache.spark.sql.functions.col
import org.apache.spark.sql.{Dataset, Row, SparkSession}

/**
 * A caller's stage: reads a CSV file with a header, masks one column with FPE, writes Avro.
 */
class MaskCsvToAvroStage(input: String, output: String, column: String) extends StagePort[Row] {

  // Example key and tweak only: a caller takes its own from its secret store.
  private val mask = EncryptionUtil.createEncryptorFromCipher("FPE", "example-key-0016", "example-tweak")
  private var data: Dataset[Row] = _

  def read(implicit spark: SparkSession): Unit =
    data = new CsvRowStorageAdapter(input, separator = ",", quote = "\"", header = true).read
  def process(): Unit = data = data.withColumn(column, mask(col(column)))
  def get(): Dataset[Row] = data
  def write(): Unit = new AvroRowStorageAdapter(output).write(data)
}

/**
 * Arguments: the input CSV, the output Avro folder and the column to mask.
 */
object MaskCsvToAvroExample {
  def main(args: Array[String]): Unit = {
    val Array(input, output, column) = args
    PipelineService("MaskCsvToAvroExample").addStage(new MaskCsvToAvroStage(input, output, column)).run()
  }
}
