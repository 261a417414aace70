package com.app.model.protocol.bean;

/**
 * PK 一方的主播
 */
public class PkUserB {
}
