package edu.cyverix.utils;

/**
 * Sent in place of a null reply, which can't travel as an object.
 */
public class NullObject implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
}
