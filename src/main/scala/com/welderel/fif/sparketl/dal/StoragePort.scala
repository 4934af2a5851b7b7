/*
 * Contract for reading a typed Spark dataset from storage and writing one back.
 */
package com.welderel.fif.sparketl.dal

import org.apache.spark.sql.{Dataset, SparkSession}

trait StoragePort[T] {
  def read(implicit spark: SparkSession): Dataset[T]

  def write(data: Dataset[T]): Unit
}
