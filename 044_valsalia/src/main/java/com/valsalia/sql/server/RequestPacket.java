package com.valsalia.sql.server;

// SKELETON
public class RequestPacket {
}
