// Stand-in for the Umeng social SDK log switch (LOG); nothing reads it here.
package com.umeng.socialize.utils;

public class Log {
    public static boolean LOG = false;
}
