/*
 * Holds one map entity's parsed row: transform, bounds, tint, textures, font, polygon mesh data
 * and key=value attributes. Three loaders fill it from a row of strings: loadBasic for plain
 * entities, loadPolygon for textured meshes and loadSpine for entities with an atlas path. Each
 * parses numbers through Utility and stores the shared fields through set. The copy constructor
 * shares arrays, whereas copyFrom copies values into arrays this object must already have. dispose
 * drops the references and disposes the font.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class EntityMapInfo
{
    /**
     * Static, so it holds the mapPath of the last row loadBasic read, across all instances.
     */
    public static String lastMapPath;
    public String name;
    public String type;
    public float position[];
    public float rotation[];
    public float bounds[];
    public float scale[];
    public float tintColor[];
    /**
     * Indexed by polygon, then vertex, then coordinate; coordinate 2 is the z that loadPolygon
     * sorts by.
     */
    public float vertices[][][];
    public int triangles[][];
    public float uvs[][][];
    public float tintVertices[][][];
    public float tintColors[][];
    public Bitmap textures[];
    public GameFont font;
    /**
     * Parsed from the row's attributes column, with pairs split on ';' and key from value on '='.
     */
    public DictionaryKeyValue<String, String> attributes;
    /**
     * The whole source row map, kept for copyFrom and toString.
     */
    public DictionaryKeyValue rawAttributes;
    public boolean lowEndDevice;
    public String mapPath;
    public String attachedSpinePath;

    /**
     * Shares the arrays and the attribute map with the source, so a change through one is seen
     * through the other. Type, bounds-only data, textures, font and mesh data are not carried over
     * except bounds.
     */
    public EntityMapInfo(EntityMapInfo otherMapInfo)
    {
        this.name = otherMapInfo.name;
        this.position = otherMapInfo.position;
        this.rotation = otherMapInfo.rotation;
        this.scale = otherMapInfo.scale;
        this.tintColor = otherMapInfo.tintColor;
        this.attributes = otherMapInfo.attributes;
        this.bounds = otherMapInfo.bounds;
    }

    public boolean disposed = false;
    public void dispose() {
        if(disposed)
            return;
        disposed = true;
        position = null;
        rotation = null;
        bounds = null;
        scale = null;
        tintColor = null;
        textures = null;
        // copyFrom shares the font reference, so any info that copied from this one holds the same
        // font object.
        if(font != null)
            font.dispose();
        font = null;
        attributes = null;
        rawAttributes = null;
        vertices = null;
        triangles = null;
        uvs = null;
        disposed = false;
    }

    public Bitmap[] loadTextures(PolygonMap polygonMap, DictionaryKeyValue attributes) {
        Bitmap textures[] = null;
        // Texture names are comma-separated and each is looked up against this.mapPath, so mapPath
        // must be set first, as loadBasic does.
        String texturesStr[] = Utility.splitString((String)attributes.get("texture"), ",");
        textures = new Bitmap[texturesStr.length];

        for (int i = 0; i < textures.length; i++)
        {
            textures[i] = polygonMap.getBitmap ( texturesStr[i], this.mapPath  );
        }
        return textures;
    }

    public EntityMapInfo()
    {

    }

    public void loadBasic(PolygonMap polygonMap, DictionaryKeyValue rowMap)
    {
        String name = (String)rowMap.get("name");
        String mapPath = (String) rowMap.get("mapPath");
        this.mapPath = mapPath;
        // Writes the static field, updating it for every instance.
        this.lastMapPath = mapPath;
        float position[] = Utility.parseFloatArray( (String)rowMap.get("position") );
        // Rotation stays null when the row has none, so readers must check, as copyFrom does.
        float rotation[] = rowMap.containsKey("rotation") ? Utility.parseFloatArray( (String)rowMap.get("rotation")) : null;

        float bounds[] = null;
        if(rowMap.containsKey("bounds"))
            bounds = Utility.parseFloatArray((String)rowMap.get("bounds"));
        float scale[] = new float[]{1,1,1};
        if(rowMap.containsKey("scale"))
            scale = Utility.parseFloatArray( (String)rowMap.get("scale") );

        DictionaryKeyValue attributes = null;
        attributes = Utility.parseKeyValueMap( Utility.splitSafe( (String)rowMap.get("attributes"), ";" ), "=");

        // The tint comes from the attributes and defaults to 1 on all four channels.
        float tintColor[] = attributes != null &&  attributes.get("tintColor") != null? Utility.parseFloatArray( (String)attributes.get("tintColor") ):new float[]{1,1,1,1};
        Bitmap textures[] = null;
        if(rowMap.containsKey("texture"))
        {
            textures=loadTextures(polygonMap,rowMap);
        }
        // The type column is required; it is trimmed and upper-cased, so "enemy " becomes "ENEMY".
        String type = ((String)rowMap.get("type")).trim().toUpperCase();

        if(rowMap.containsKey( "font" )) {
            font = polygonMap.getFont((String) rowMap.get("font"),mapPath);
            if (font == null)
                Debug.logInfo("TSOP");
        }

        set( name, position, rotation, scale, tintColor, attributes );
        this.bounds = bounds;
        this.tintVertices = null;
        tintColors = null;
        this.rawAttributes = rowMap;
        this.textures = textures;
        this.type = type;
        // True when the key is present, whatever its value.
        lowEndDevice = attributes.containsKey("lowEndDevice");
    }

    public void set (String name, float position[], float rotation[], float scale[], float tintColor[], DictionaryKeyValue attr)
    {
        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
        this.tintColor = tintColor;
        this.attributes = attr;
    }


    public void loadPolygon(PolygonMap polygonMap, DictionaryKeyValue rowMap)
    {
        String name = (String)rowMap.get("name");
        String mapPath = (String) rowMap.get("mapPath");

        float position[] = Utility.parseFloatArray((String)rowMap.get("position"));


        float bounds[] = Utility.parseFloatArray((String)rowMap.get("bounds"));
        float vertices[][][];

        // A leading '[' means several polygons, written as bracketed groups joined by "],[", each
        // a list of tuples joined by "),("; otherwise the whole string is one polygon.
        if (((String)rowMap.get("vertices")).startsWith("[")) {
            String str[] = Utility.splitSafe((String)rowMap.get("vertices"), "],[");
            vertices = new float[str.length][][];
            for (int i = 0; i < vertices.length; i++) {
                vertices[i] = Utility.parseFloatMatrix(Utility.splitSafe(str[i], "),("));
            }
        }
        else
        {
            vertices = new float[][][]{Utility.parseFloatMatrix(Utility.splitSafe((String)rowMap.get("vertices"), "),("))};
        }
        int triangles[][];
        if (((String)rowMap.get("vertices")).startsWith("[")) {
            triangles = new int[vertices.length][];
            // The flat index list is cut into per-polygon slices sized by each polygon's vertex
            // count. Example: polygons of 3 and 4 vertices take entries 0 to 2 and 3 to 6.
            int nTriangles[] = Utility.parseInts(Utility.splitSafe((String)rowMap.get("triangles"), ","));
            int offset = 0;
            for (int i = 0; i < vertices.length; i++) {
                triangles[i] = new int[vertices[i].length];
                for (int j = 0; j < triangles[i].length; j++) {
                    triangles[i][j] = nTriangles[offset + j];
                }
                offset += triangles[i].length;
            }

        }
        else
        {
            triangles = new int[][]{Utility.parseInts(Utility.splitSafe((String)rowMap.get("triangles"), ","))};
        }

        float uvs[][][];
        // Uvs follow the same bracket rule as vertices, so they line up with the polygons by
        // index.
        if (((String)rowMap.get("uvs")).startsWith("[")) {
            String str[] = Utility.splitSafe((String)rowMap.get("uvs"), "],[");
            uvs = new float[str.length][][];
            for (int i = 0; i < uvs.length; i++) {
                uvs[i] = Utility.parseFloatMatrix(Utility.splitSafe(str[i], "),("));
            }
        }
        else
        {
            uvs =  new float[][][]{Utility.parseFloatMatrix(Utility.splitSafe((String)rowMap.get("uvs"), "),("))};
        }

        Bitmap textures[] = null;
        // A comma means one texture per listed name; otherwise a single bitmap is shared by every
        // polygon.
        if (((String)rowMap.get("texture")).contains(",")) {
            String texturesStr[] = Utility.splitString((String)rowMap.get("texture"), ",");
            textures = new Bitmap[texturesStr.length];

            for (int i = 0; i < textures.length; i++)
            {
                textures[i] = polygonMap.getBitmap ( texturesStr[i], mapPath  );
            }

        }
        else
        {
            Bitmap temp = polygonMap.getBitmap((String)rowMap.get("texture"), mapPath );
            textures = new Bitmap[vertices.length];
            for (int i = 0; i < textures.length; i++)
            {
                textures[i] = temp;
            }
        }

        DictionaryKeyValue attributes = Utility.parseKeyValueMap(Utility.splitSafe((String)rowMap.get("attributes"), ";"), "=");


        float tintColor[] = new float[]{1,1,1,1};
        if(attributes.containsKey("tintColor"))
        {
            String tint = (String)attributes.get("tintColor");
            // Three tint forms: tuples give per-vertex tints for each polygon, a leading '[' gives
            // one color per polygon, and anything else is one color for the whole mesh.
            if(tint.contains("),("))
            {
                String str[] = Utility.splitSafe((String)attributes.get("tintColor"), "],[");
                tintVertices = new float[str.length][][];
                for (int i = 0; i < tintVertices.length; i++) {
                    tintVertices[i] = Utility.parseFloatMatrix(Utility.splitSafe(str[i], "),("));
                }
            }
            else  if(tint.startsWith("["))
            {
                String str[] = Utility.splitSafe((String)attributes.get("tintColor"), "],[");
                tintColors = new float[str.length][];
                for (int i = 0; i < tintColors.length; i++) {
                    tintColors[i] = Utility.parseFloatArray(str[i]);
                }
            }
            else
                tintColor =  Utility.parseFloatArray((String)attributes.get("tintColor"));
        }

        // A swap sort by the first vertex z, draw order ascending; uvs, triangles, textures and
        // any per-polygon tints swap as well, so all these arrays stay aligned by index.
        if(vertices.length > 1)
        {
            // Sort the polygons by the z of their first vertex
            for(int i=0; i < vertices.length - 1; i++)
            {
                for(int j = i+1; j < vertices.length; j++)
                {
                    // Example: first-vertex z values 5 and 2 are swapped, so the polygon at z 2
                    // comes first.
                    if(vertices[i][0][2] > vertices[j][0][2])
                    {
                        float[][] originalVert = vertices[i];
                        vertices[i] = vertices[j];
                        vertices[j] = originalVert;

                        float[][] originalUvs = uvs[i];
                        uvs[i] = uvs[j];
                        uvs[j] = originalUvs;

                        int[] originalTris = triangles[i];
                        triangles[i] = triangles[j];
                        triangles[j] = originalTris;

                        Bitmap originalBitmap = textures[i];
                        textures[i] = textures[j];
                        textures[j] = originalBitmap;

                        // Tint arrays may have fewer entries than there are polygons, so they swap
                        // only when index j exists.
                        if(tintColors != null && j < tintColors.length)
                        {
                            float[] originalTint = tintColors[i];
                            tintColors[i] = tintColors[j];
                            tintColors[j] = originalTint;
                        }

                        if(tintVertices != null && j < tintVertices.length)
                        {
                            float[][] originalTintVert = tintVertices[i];
                            tintVertices[i] = tintVertices[j];
                            tintVertices[j] = originalTintVert;
                        }
                    }
                }
            }
        }

        set( name, position, new float[]{0,0,0}, new float[]{1,1,1}, tintColor, attributes );
        // Rotation and scale were fixed at zero and one by set; the mesh arrays are stored here in
        // sorted order.
        this.vertices = vertices;
        this.triangles = triangles;
        this.uvs = uvs;
        this.bounds = bounds;
        this.mapPath = mapPath;
        this.tintColor = tintColor;
        this.rawAttributes = rowMap;

        this.textures = textures;

        lowEndDevice = attributes.containsKey("lowEndDevice");

    }

    public void loadSpine(PolygonMap polygonMap, DictionaryKeyValue rowMap)
    {
        String name = (String)rowMap.get("name");
        String mapPath = (String) rowMap.get("mapPath");
        this.mapPath = mapPath;

        float position[] = Utility.parseFloatArray((String)rowMap.get("position"));

        // Unlike loadBasic, rotation and scale are required here and are not given defaults.
        float rotation[] = Utility.parseFloatArray((String)rowMap.get("rotation"));


        float bounds[] = null;
        if(rowMap.containsKey("bounds"))
            bounds = Utility.parseFloatArray((String)rowMap.get("bounds"));

        float scale[] = Utility.parseFloatArray((String)rowMap.get("scale"));


        DictionaryKeyValue attributes = Utility.parseKeyValueMap(Utility.splitSafe((String)rowMap.get("attributes"), ";"), "=");
        float tintColor[] = attributes != null &&  attributes.get("tintColor") != null? Utility.parseFloatArray( (String)attributes.get("tintColor") ):new float[]{1,1,1,1};
        String atlasPath = (String)rowMap.get("texture");

        // The attached path defaults to the texture column and is replaced by the
        // attached_spine_animation_path attribute when present.
        String attachedSpinePath = atlasPath;
        if(attributes.containsKey("attached_spine_animation_path"))
            attachedSpinePath = (String)attributes.get("attached_spine_animation_path");

        set( name, position, rotation, scale, tintColor, attributes );
        this.bounds = bounds;

        this.rawAttributes = rowMap;
        this.attachedSpinePath = attachedSpinePath;
    }

    public void reset()
    {
        name = "";
        position = new float[]{0,0,0};
        rotation = new float[]{0,0,0};
        scale = new float[]{1,1,1};
        // Each tint channel is set to 255 here, while the loaders default each channel to 1.
        tintColor = new float[]{255,255,255,255};
        attributes = new DictionaryKeyValue();
    }

    public void copyFrom(EntityMapInfo other)
    {
        this.name = other.name;
        // Copies into existing arrays, so this object's position, scale and tint arrays must be
        // non-null and at least as long as the source's, or arraycopy throws. Rotation and bounds
        // need the same whenever the source has them.
        System.arraycopy(other.position, 0, this.position, 0, other.position.length);
        if(other.rotation != null)
            System.arraycopy(other.rotation, 0, this.rotation, 0, other.rotation.length);
        if(other.bounds != null)
            System.arraycopy(other.bounds, 0, this.bounds, 0, other.bounds.length);
        System.arraycopy(other.scale, 0, this.scale, 0, other.scale.length);
        System.arraycopy(other.tintColor, 0, this.tintColor, 0, other.tintColor.length);
        this.textures = other.textures;
        this.font = other.font;
        this.attachedSpinePath = other.attachedSpinePath;

        // Entries go into this.attributes, which must already exist.
        Utility.copyEntries(other.attributes, this.attributes);
        if(other.rawAttributes != null)
            Utility.copyEntries(other.rawAttributes, this.rawAttributes);
        this.type = other.type;
        this.mapPath = other.mapPath;
    }

    @Override
    public String toString() {
        // Shows the raw row when one is loaded, which names the entity's source data.
        if(rawAttributes == null)
            return super.toString();
        return rawAttributes.toString();
    }
}
