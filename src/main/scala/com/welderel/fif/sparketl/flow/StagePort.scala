/*
 * Stage contract that PipelineService calls: read, process, then get or write.
 */
package com.welderel.fif.sparketl.flow

import org.apache.spark.sql.{Dataset, SparkSession}

trait StagePort[T] {
  def read(implicit spark: SparkSession):Unit
  def process():Unit
  def get():Dataset[T]
  def write():Unit
}
