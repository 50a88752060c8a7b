package com.qualeren.zebrataxi;

public class Constants {
    public static final String HOST = "http://203.0.113.10";
    public static final String PORT = ":85";
}
