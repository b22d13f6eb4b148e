/*
 * Plain entity for one DB_CASH row: a long id that DbCashDao sets after insert, and a message text
 * that may be null.
 */
package com.nortano.ysysshop.database;

/**
 * 表现为一个简单的POJO类
 */
public class DbCash {

  private long id;
  private String cashMessage;

  public DbCash() {

  }

  public DbCash(long id, String cashMessage) {
    this.id = id;
    this.cashMessage = cashMessage;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setCashMessage(String cashMessage) {
    this.cashMessage = cashMessage;
  }

  public String getCashMessage() {
    return cashMessage;
  }
}
