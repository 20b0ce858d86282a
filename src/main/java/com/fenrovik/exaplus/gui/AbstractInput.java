package com.fenrovik.exaplus.gui;

import com.fenrovik.common.Input;

/**
 * Empty base for Input implementations in this package.
 */
abstract public class AbstractInput implements Input {
	/* intentionally left empty */
}
