/*
 * Round-trips people rows through CsvRowStorageAdapter with a semicolon separator, single-quote
 * quoting, a header and a DDL schema, then checks overwrite and the constructor's argument checks.
 */
package com.welderel.fif.sparketl.dal

import com.welderel.fif.sparketl.SparkSuite
import org.apache.spark.sql.{Encoders, Row}
import org.apache.spark.sql.types.IntegerType

class CsvRowStorageAdapterTest extends SparkSuite {

  test("writes and reads back with its separator, quote, header and DDL schema; an existing path needs overwrite") {
    val path = tempPath("people")
    val adapter = new CsvRowStorageAdapter(path, ";", "id INT, name STRING", "'", header = true)
    adapter.write(people((1, "ann"), (2, "bob; jr")))
    // Reading the raw lines shows the header, and that "bob; jr", which contains the separator, is
    // wrapped in the quote character.
    assert(spark.read.text(path).as(Encoders.STRING).collect().toSet == Set("id;name", "1;ann", "2;'bob; jr'"))
    val read = adapter.read
    assert(read.schema("id").dataType == IntegerType)
    assert(read.collect().toSet == Set(Row(1, "ann"), Row(2, "bob; jr")))

    intercept[StorageException](adapter.write(people((3, "cy"))))
    new CsvRowStorageAdapter(path, ";", overwrite = true).write(people((3, "cy")))
    // With no schema the id comes back as the string "3" rather than an INT, and there is only one
    // row, because the overwrite replaced both earlier ones.
    assert(new CsvRowStorageAdapter(path, ";").read.collect().toSeq == Seq(Row("3", "cy")))
  }

  test("an empty path, a separator or quote of more than one character and an empty schema throw StorageException") {
    intercept[StorageException](new CsvRowStorageAdapter(""))
    intercept[StorageException](new CsvRowStorageAdapter("p", separator = ";;"))
    intercept[StorageException](new CsvRowStorageAdapter("p", quote = "''"))
    intercept[StorageException](new CsvRowStorageAdapter("p", schema = ""))
  }
}
