// Stand-in for Minecraft's text renderer (Minecraft is served by no registry here): the screens only hand it on.
package net.minecraft;

public class class_327 {
}
