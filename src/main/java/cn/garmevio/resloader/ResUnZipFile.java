/*
 * Holds a list of ResBase resources, empty at construction, open to subclasses.
 */
package cn.garmevio.resloader;

import cn.garmevio.puzzle.ResBase;

import java.util.ArrayList;

public class ResUnZipFile
{
	protected ArrayList<ResBase> resources = new ArrayList<ResBase>();
}
