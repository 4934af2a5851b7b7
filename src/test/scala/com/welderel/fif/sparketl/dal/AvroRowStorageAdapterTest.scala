/*
 * Writes people rows to Avro in a fresh temporary folder and reads them back, then checks that a
 * second write needs overwrite and that an empty path is refused when the adapter is built.
 */
package com.welderel.fif.sparketl.dal

import com.welderel.fif.sparketl.SparkSuite
import org.apache.spark.sql.Row

class AvroRowStorageAdapterTest extends SparkSuite {

  test("writes and reads back Avro; an existing path needs overwrite") {
    val path = tempPath("people")
    new AvroRowStorageAdapter(path).write(people((1, "ann"), (2, "bob")))
    // Compared as sets, since the order of rows read back from the written files isn't fixed.
    assert(new AvroRowStorageAdapter(path).read.collect().toSet == Set(Row(1, "ann"), Row(2, "bob")))

    intercept[StorageException](new AvroRowStorageAdapter(path).write(people((3, "cy"))))
    new AvroRowStorageAdapter(path, overwrite = true).write(people((3, "cy")))
    assert(new AvroRowStorageAdapter(path).read.collect().toSeq == Seq(Row(3, "cy")))
  }

  test("an empty path throws StorageException") {
    intercept[StorageException](new AvroRowStorageAdapter(""))
  }
}
