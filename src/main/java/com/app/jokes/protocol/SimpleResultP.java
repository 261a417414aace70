package com.app.jokes.protocol;

import com.app.model.protocol.BaseProtocol;

/**
 * Result of a feed action (like, follow, delete...) that carries no data.
 */
public class SimpleResultP extends BaseProtocol {
}
