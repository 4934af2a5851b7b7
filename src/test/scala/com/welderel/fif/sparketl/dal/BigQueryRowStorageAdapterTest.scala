/*
 * Exercises BigQueryRowStorageAdapter's URL form: the suffix after "bq+" picks the save mode on
 * write, the part after the table name becomes a row filter on read, and a wrong scheme or an
 * empty table is refused.
 */
package com.welderel.fif.sparketl.dal

import com.welderel.fif.sparketl.SparkSuite
import org.apache.spark.sql.Row

class BigQueryRowStorageAdapterTest extends SparkSuite {

  test("writes through one URL and reads back through another with a filter") {
    BigQueryRowStorageAdapter("bq+overwrite://people").write(people((1, "ann"), (2, "bob"), (3, "cy")))
    // The filter "id > 1 AND name <> 'cy'" drops ann by id and cy by name, leaving only bob.
    val read = BigQueryRowStorageAdapter("bq://people/id > 1 AND name <> 'cy'").read
    assert(read.collect().toSeq == Seq(Row(2, "bob")))
  }

  test("the URL's save mode: append adds rows, errorIfExists or no mode fail on a table, overwrite replaces it") {
    // Starting with overwrite clears whatever an earlier write left in "modes", so the count of 2
    // after the append holds.
    BigQueryRowStorageAdapter("bq+overwrite://modes").write(people((1, "ann")))
    BigQueryRowStorageAdapter("bq+append://modes").write(people((2, "bob")))
    assert(BigQueryRowStorageAdapter("bq://modes/").read.count() == 2)
    intercept[StorageException](BigQueryRowStorageAdapter("bq+errorIfExists://modes").write(people((3, "cy"))))
    intercept[StorageException](BigQueryRowStorageAdapter("bq://modes").write(people((3, "cy"))))
    BigQueryRowStorageAdapter("bq+overwrite://modes").write(people((3, "cy")))
    assert(BigQueryRowStorageAdapter("bq://modes").read.collect().toSeq == Seq(Row(3, "cy")))
  }

  test("an invalid URL and an empty table throw StorageException") {
    intercept[StorageException](BigQueryRowStorageAdapter("gs://people"))
    // Three slashes leave the table name empty before the filter.
    intercept[StorageException](BigQueryRowStorageAdapter("bq:///id > 1"))
    intercept[StorageException](new BigQueryRowStorageAdapter(""))
  }
}
