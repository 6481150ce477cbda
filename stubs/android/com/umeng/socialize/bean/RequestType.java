// Stand-in for the Umeng social SDK: kind of service asked from UMServiceFactory (kept, unused).
package com.umeng.socialize.bean;

public enum RequestType {
    SOCIAL
}
