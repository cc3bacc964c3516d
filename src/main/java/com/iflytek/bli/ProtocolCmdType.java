package com.iflytek.bli;

/**
 * Commands that BusinessLogicalProtocol.buildCmdXmlRequest can put before the base block.
 */
public enum ProtocolCmdType {
}
