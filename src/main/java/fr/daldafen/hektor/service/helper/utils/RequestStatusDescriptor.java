/*
 * Mutable holder pairing an integer status code with a result Bundle; until set, the code is 0 and
 * the Bundle is null.
 */
package fr.daldafen.hektor.service.helper.utils;

import android.os.Bundle;

public class RequestStatusDescriptor {

  private int code;

  private Bundle resultData;

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public Bundle getResultData() {
    return resultData;
  }

  public void setResultData(Bundle resultData) {
    this.resultData = resultData;
  }

}
