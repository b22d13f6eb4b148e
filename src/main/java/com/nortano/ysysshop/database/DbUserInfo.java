/*
 * Plain entity for one DB_USER_INFO row: a long id set by DbUserInfoDao after insert, and a user
 * info text that may be null.
 */
package com.nortano.ysysshop.database;

public class DbUserInfo {

  private long id;
  private String userInfo;

  public DbUserInfo() {
  }

  public DbUserInfo(long id, String userInfo) {
    this.id = id;
    this.userInfo = userInfo;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setUserInfo(String userInfo) {
    this.userInfo = userInfo;
  }

  public String getUserInfo() {
    return userInfo;
  }

}
