/*
 * Holds one map from float keys to inner maps of Integer-keyed Reference objects.
 */
package CyleVel.com.forecast.trees;

import java.util.Map;

public class SearchTreeElement
{
    Map<Float, Map<Integer, Reference>> m_map;
};
