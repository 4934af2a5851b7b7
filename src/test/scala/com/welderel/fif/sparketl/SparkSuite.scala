package com.welderel.fif.sparketl

import com.welderel.fif.sparketl.flow.{ConfigModel, Spark}
import org.apache.spark.sql.expressions.UserDefinedFunction
import org.apache.spark.sql.functions.col
import org.apache.spark.sql.{DataFrame, Encoders, SparkSession}
import org.junit.runner.RunWith
import org.scalatest.funsuite.AnyFunSuite
import org.scalatestplus.junit.JUnitRunner

import java.nio.file.Files

/**
 * Base of the suites: run by Surefire through JUnit, on the library's own session.
 */
@RunWith(classOf[JUnitRunner])
abstract class SparkSuite extends AnyFunSuite {

  implicit def spark: SparkSession = Spark.getOrCreateSession(ConfigModel("sparketl-test"))

  def tempPath(name: String): String = Files.createTempDirectory("sparketl").resolve(name).toString

  def people(rows: (Int, String)*): DataFrame = spark.createDataFrame(rows).toDF("id", "name")

  /** The UDF applied to a one-column dataset of the values, in their order. */
  def applyUdf(udf: UserDefinedFunction, values: String*): Seq[String] =
    spark.createDataset(values)(Encoders.STRING).select(udf(col("value"))).as(Encoders.STRING).collect().toSeq
}
