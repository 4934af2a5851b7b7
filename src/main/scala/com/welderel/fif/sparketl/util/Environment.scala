package com.welderel.fif.sparketl.util

object Environment {

  /**
   * Looks up an environment variable, returning None when it is unset.
   */
  def read(name:String):Option[String] = {
    if(sys.env.contains(name))
      Option(sys.env(name))
    else
      None
  }

}
