package com.iflytek.bli;

/**
 * The protocol session a BusinessLogicalProtocol belongs to. The session keys themselves are kept
 * in the saved ConfigInfo (uid, sid).
 */
public class ProtocolSession {
}
