// Stand-in for Minecraft's text renderer: the screens only hand it on.
package net.minecraft;

public class class_327 {
}
