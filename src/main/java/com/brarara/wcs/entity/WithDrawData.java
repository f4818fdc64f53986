/*
 * Holds the three amounts of a withdrawal as plain strings: the balance, the amount withdrawn and
 * the amount left. The values pass through unchanged, with no parsing, format check or arithmetic,
 * so keeping leftMoney consistent with the other two is up to the caller.
 */
package com.brarara.wcs.entity;

public class WithDrawData {

    private String balance;
    private String withDrawMoney;
    private String leftMoney;

    public WithDrawData(String balance, String withDrawMoney, String leftMoney) {
        this.balance = balance;
        this.withDrawMoney = withDrawMoney;
        this.leftMoney = leftMoney;
    }

    public String getBalance() {
        return balance;
    }

    public String getWithDrawMoney() {
        return withDrawMoney;
    }

    public String getLeftMoney() {
        return leftMoney;
    }

    public void setLeftMoney(String leftMoney) {
        this.leftMoney = leftMoney;
    }

    public void setWithDrawMoney(String withDrawMoney) {
        this.withDrawMoney = withDrawMoney;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
