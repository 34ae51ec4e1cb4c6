package com.fenrilix.data;

public interface IAction {

  /**
   * Is executed before the instruction is sent.
   */
  void beforeSend();

  /**
   * Is executed after the instruction response is received.
   */
  void afterResponse();
    

}
