/*
 * Converts registry resources between JSON and the HTTP and HSF resource objects. Incoming bytes
 * are decoded as UTF-8 and parsed into one resource by deserialize, or a JSON array is parsed into
 * a map keyed by resource id by parseResources; toJson writes a map back as an array. Both
 * directions share the same key names and the Type-to-Schema mapping, which typeOf inverts. JSON
 * errors are rethrown as IllegalStateException, while unknown enum names surface from valueOf as
 * IllegalArgumentException.
 */
package com.alibaba.cchannel.registry.store;

import com.alibaba.cchannel.registry.enums.Type;
import com.alibaba.cchannel.registry.metainfo.HsfResource;
import com.alibaba.cchannel.registry.metainfo.HttpMethod;
import com.alibaba.cchannel.registry.metainfo.HttpResource;
import com.alibaba.cchannel.registry.metainfo.HttpTarget;
import com.alibaba.cchannel.registry.metainfo.Param;
import com.alibaba.cchannel.registry.metainfo.Resource;
import com.alibaba.cchannel.registry.metainfo.ResourceDomain;
import com.alibaba.cchannel.registry.metainfo.ResourceType;
import com.alibaba.cloud.channel.data.schema.ListSchema;
import com.alibaba.cloud.channel.data.schema.MapSchema;
import com.alibaba.cloud.channel.data.schema.PrimitiveSchema;
import com.alibaba.cloud.channel.data.schema.Schema;
import com.alibaba.cloud.channel.data.schema.SetSchema;
import com.alibaba.cloud.channel.data.schema.StructSchema;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.thrift.protocol.TStruct;

/**
 * JSON 转换类
 *
 */
public abstract class ResourceJsonConverter {

    private static final Charset CHARSET = Charset.forName("utf-8");

    /**
     * The bytes must hold one JSON object, not an array; arrays go through parseResources instead.
     */
    public static Resource deserialize(byte[] resource) {
        String jsonStr = new String(resource, CHARSET);
        return parseResourceJson(jsonStr);
    }

    private static Resource parseResourceJson(String jsonStr) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(jsonStr);
        } catch (JSONException e) {
            throw new IllegalStateException("parse json error : ", e);
        }
        return parseResource(jo);
    }

    /**
     * Only the map's values are written, in its iteration order; keys are dropped because each
     * object carries its own resourceId, which parseResources uses to rebuild the keys.
     */
    public static String toJson(Map<Integer, Resource> resources) {
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<Integer, Resource> entry : resources.entrySet()) {
            Resource resource = entry.getValue();
            jsonArray.put(resourceToJson(resource));
        }
        return jsonArray.toString();
    }

    /**
     * Each array element must be a JSON object, or the cast throws ClassCastException. A missing
     * name or type leaves that Param field unset rather than failing.
     */
    private static List<Param> parseParams(JSONArray jsonParamArray) {
        List<Param> params = new ArrayList<Param>();
        try {
            for (int i = 0; i < jsonParamArray.length(); i++) {
                Param param = new Param();
                JSONObject object = (JSONObject) jsonParamArray.get(i);
                if (object.has("name")) {
                    param.setName(object.getString("name"));
                }
                if (object.has("type")) {
                    param.setType(object.getString("type"));
                }
                params.add(param);
            }
            return params;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the type-specific part first, then the shared fields, but only when a "domain" key
     * exists; without it the built object is discarded and null is returned. Required keys such as
     * url, isSecure, resourceId, created, retry, rps, tps and timeout throw if absent, which
     * becomes IllegalStateException.
     */
    private static Resource parseResource(JSONObject jo) {
        try {
            ResourceType resourceType = ResourceType.valueOf(jo.getString("resourceType"));
            Resource resource = null;
            Schema returnType = null;
            switch (resourceType) {
                case HTTP:
                    HttpResource httpResource = new HttpResource();
                    // For HTTP, httpMethod, isByte and url are required, while httpTarget is
                    // optional because resourceToJson omits it when null.
                    httpResource.setHttpMethod(HttpMethod.valueOf(jo.getString("httpMethod")));
                    if (jo.has("httpTarget")) {
                        httpResource.setHttpTarget(HttpTarget.valueOf(jo.getString("httpTarget")));
                    }
                    httpResource.setByte(jo.getBoolean("isByte"));
                    httpResource.setUrl(jo.getString("url"));
                    resource = httpResource;
                    break;
                case HSF:
                    HsfResource hsfResource = new HsfResource();
                    hsfResource.setInterfaceName(jo.getString("interfaceName"));
                    hsfResource.setMethodName(jo.getString("methodName"));
                    // HSF sets its resource type here and again below; HTTP relies only on the
                    // shared setter at the end.
                    hsfResource.setResourceType(resourceType);
                    // isByte is optional for HSF but required for HTTP.
                    if (jo.has("isByte")) {
                        hsfResource.setByte(jo.getBoolean("isByte"));
                    }
                    hsfResource.setSecure(jo.getBoolean("isSecure"));
                    resource = hsfResource;
                    break;
                default:
                    throw new IllegalStateException("convert resource error");
            }
            if (jo.has("domain")) {
                resource.setDomain(ResourceDomain.valueOf(jo.getString("domain")));
                resource.setResourceId(jo.getInt("resourceId"));
                resource.setResourceName(jo.getString("resourceName"));
                resource.setVersion(jo.getString("version"));
                if (jo.has("ip")) {
                    resource.setIp(jo.getString("ip"));
                }
                if (jo.has("port")) {
                    resource.setPort(jo.getInt("port"));
                }
                resource.setCreated(jo.getLong("created"));
                if (jo.has("params")) {
                    resource.setParams(parseParams(jo.getJSONArray("params")));
                }
                // Only the kind of the return type survives: collections always get STRING
                // elements, so a stored "MAP" becomes MapSchema(STRING, STRING) whatever the
                // original key and value types were.
                if (jo.has("returnType")) {
                    Type type = Type.valueOf(jo.getString("returnType"));
                    switch (type) {
                        case LIST:
                            returnType = new ListSchema(PrimitiveSchema.STRING);
                            break;
                        case MAP:
                            returnType = new MapSchema(PrimitiveSchema.STRING, PrimitiveSchema.STRING);
                            break;
                        case SET:
                            returnType = new SetSchema(PrimitiveSchema.STRING);
                            break;
                        case STRING:
                            returnType = PrimitiveSchema.STRING;
                            break;
                        case BOOL:
                            returnType = PrimitiveSchema.BOOL;
                            break;
                        case BYTE:
                            returnType = PrimitiveSchema.BYTE;
                            break;
                        case CHAR:
                            returnType = PrimitiveSchema.CHAR;
                            break;
                        case SHORT:
                            returnType = PrimitiveSchema.I16;
                            break;
                        // LONG maps to I64, a 64-bit schema.
                        case LONG:
                            returnType = PrimitiveSchema.I64;
                            break;
                        case DOUBLE:
                            returnType = PrimitiveSchema.DOUBLE;
                            break;
                        case STRUCT:
                            // STRUCT is rebuilt with an empty TStruct, so no struct name or fields
                            // are restored.
                            returnType = new StructSchema(new TStruct());
                            break;
                        // A Type constant not listed here leaves returnType null, and the resource
                        // keeps whatever return type it had by default.
                        default:
                            break;
                    }
                    if (returnType != null) {
                        resource.setReturnType(returnType);
                    }
                }
                // param schemas are not parsed
                jo.has("paramSchemas");
                resource.setResourceType(resourceType);
                resource.setRetry(jo.getInt("retry"));
                resource.setRps(jo.getInt("rps"));
                resource.setTimeout(jo.getLong("timeout"));
                resource.setTps(jo.getInt("tps"));
                return resource;
            }
        } catch (JSONException e) {
            throw new IllegalStateException("parse json error : ", e);
        }
        return null;
    }

    /**
     * Every array element must be an object with a domain key, since the result of parseResource
     * is dereferenced directly. A duplicate resourceId overwrites the earlier entry, so the last
     * one in the array wins.
     */
    public static Map<Integer, Resource> parseResources(String jsonString) {
        Map<Integer, Resource> results = new HashMap<Integer, Resource>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = (JSONObject) jsonArray.get(i);
                Resource resource = parseResource(jo);
                results.put(resource.getResourceId(), resource);
            }
            return results;
        } catch (JSONException e) {
            throw new IllegalStateException("parse json error : ", e);
        }
    }

    /**
     * Null name or type values are passed to put, which in org.json removes the key, so the reader
     * sees them as absent and leaves those fields unset.
     */
    private static JSONArray paramsToJson(List<Param> params) {
        JSONArray jsonParams = new JSONArray();

        try {
            for (Param param : params) {
                JSONObject jo = new JSONObject();
                jo.put("name", param.getName());
                jo.put("type", param.getType());
                jsonParams.put(jo);
            }
            return jsonParams;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The inverse of parseResource's returnType mapping. I32 and a null schema have no Type and
     * give null.
     */
    private static Type typeOf(Schema schema) {
        // Collection and struct schemas are matched by class, so any element types they hold are
        // not recorded; parseResource restores STRING elements.
        if (schema instanceof ListSchema) {
            return Type.LIST;
        } else if (schema instanceof MapSchema) {
            return Type.MAP;
        } else if (schema instanceof SetSchema) {
            return Type.SET;
        } else if (schema instanceof StructSchema) {
            return Type.STRUCT;
        } else if (schema == PrimitiveSchema.I16) {
            return Type.SHORT;
        } else if (schema == PrimitiveSchema.I64) {
            return Type.LONG;
        } else if (schema instanceof PrimitiveSchema && schema != PrimitiveSchema.I32) {
            // The remaining primitives rely on the schema name matching a Type constant, for
            // example STRING or BOOL. A primitive name with no such constant makes valueOf throw.
            return Type.valueOf(((PrimitiveSchema) schema).name());
        }
        return null;
    }

    /**
     * Writes the keys that parseResource reads. For HTTP it writes httpMethod, httpTarget, isByte
     * and url; for HSF it writes interfaceName, methodName, isSecure and isByte; then it adds the
     * shared fields. Enum fields are put as objects and stored as their string form, which
     * parseResource reads back with valueOf.
     */
    private static JSONObject resourceToJson(Resource resource) {
        try {
            JSONObject jo = new JSONObject();
            ResourceType resourceType = resource.getResourceType();
            switch (resourceType) {
                case HTTP:
                    HttpResource httpResource = (HttpResource) resource;
                    jo.put("httpMethod", httpResource.getHttpMethod());
                    jo.put("httpTarget", httpResource.getHttpTarget());
                    jo.put("isByte", httpResource.isByte());
                    jo.put("url", httpResource.getUrl());
                    break;
                case HSF:
                    HsfResource hsfResource = (HsfResource) resource;
                    jo.put("interfaceName", hsfResource.getInterfaceName());
                    jo.put("methodName", hsfResource.getMethodName());
                    jo.put("isSecure", hsfResource.isSecure());
                    jo.put("isByte", hsfResource.isByte());
                    break;
                default:
                    throw new IllegalStateException("can't convert resourceType");
            }
            // Domain must be non-null for the record to be readable again, because parseResource
            // returns null when the domain key is missing.
            jo.put("domain", resource.getDomain());
            jo.put("resourceId", resource.getResourceId());
            jo.put("resourceName", resource.getResourceName());
            jo.put("resourceType", resource.getResourceType());
            jo.put("version", resource.getVersion());
            jo.put("created", resource.getCreated());
            jo.put("ip", resource.getIp());
            // Port is a primitive and always written, whereas a null ip removes its key, matching
            // the optional ip and port checks when reading.
            jo.put("port", resource.getPort());
            if (resource.getParams() != null) {
                jo.put("params", paramsToJson(resource.getParams()));
            }
            // A null type (no return type, or I32) removes the key, as for httpTarget and ip.
            jo.put("returnType", typeOf(resource.getReturnType()));
            jo.put("timeout", resource.getTimeout());
            jo.put("retry", resource.getRetry());
            jo.put("rps", resource.getRps());
            jo.put("tps", resource.getTps());
            return jo;
        } catch (JSONException e) {
            throw new IllegalStateException("parse json error : ", e);
        }
    }
}
