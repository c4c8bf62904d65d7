/*
 * Four direction codes that RoleSprite uses to pick frame rows and step offsets.
 */
package com.valroto.lang.base;

public interface IDic {
	final byte	DICUP=0;
	final byte	DICDOWN=1;
	final byte	DICLEFT=2;
	final byte	DICRIGHT=3;
}
