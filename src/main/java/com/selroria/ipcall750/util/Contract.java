/*
 * Guard helpers that throw when a condition is false: IllegalArgumentException for preconditions,
 * IllegalStateException for invariants, plain RuntimeException for postconditions, each carrying
 * the given message.
 */
package com.selroria.ipcall750.util;

public final class Contract {
	public static void require(boolean pre, String message){
		if (!pre){
			throw new IllegalArgumentException(message);
		}
	}
	
	public static void invariant(boolean state, String message){
		if (!state){
			throw new IllegalStateException(message);
		}
	}
	public static void ensure(boolean post, String message){
		if (!post){
			throw new RuntimeException(message);
		}
	}
}
