/*
 * Empty abstract class that declares no members or behaviour.
 */
package cn.garmevio.tsv100;

public abstract class ItemConfig
{
}
