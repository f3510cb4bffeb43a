/*
 * Checks that the resource registry turns a JSON resource description into a resource it can find
 * by domain, name and version, and that it writes the resource to its backing file in a form that
 * ResourceJsonConverter.parseResources reads back. A second test sends one resource through toJson
 * and parseResources alone and checks that its return type keeps its value.
 */
package com.alibaba.cchannel.registry.store;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.cchannel.registry.metainfo.HttpMethod;
import com.alibaba.cchannel.registry.metainfo.HttpResource;
import com.alibaba.cchannel.registry.metainfo.Resource;
import com.alibaba.cchannel.registry.metainfo.ResourceDomain;
import com.alibaba.cloud.channel.data.schema.PrimitiveSchema;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceRegistryTest {

    /**
     * TemporaryFolder gives each test a new, empty directory and deletes it afterwards, so the
     * registry's file never holds entries from another run.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void registeredResourcesAreFoundAndStoredInTheFile() throws Exception {
        File file = folder.newFile("resources.json");
        ResourceRegistry registry = ResourceRegistry.getInstance(file);
        // The bytes describe one HTTP resource: id 7, name "echo", version "1.0" in domain PUSH,
        // with one string parameter, return type STRING and a 3000 timeout.
        registry.register(("{\"resourceType\":\"HTTP\",\"httpMethod\":\"POST\",\"isByte\":false,"
                + "\"url\":\"http://127.0.0.1/echo\",\"domain\":\"PUSH\",\"resourceId\":7,\"resourceName\":\"echo\","
                + "\"version\":\"1.0\",\"created\":1,\"params\":[{\"name\":\"text\",\"type\":\"string\"}],"
                + "\"returnType\":\"STRING\",\"retry\":1,\"rps\":10,\"timeout\":3000,\"tps\":5}").getBytes(StandardCharsets.UTF_8));

        // The lookup uses the domain, name and version that were registered; the cast holds
        // because resourceType is HTTP.
        HttpResource found = (HttpResource) registry.findResource(ResourceDomain.PUSH, "echo", "1.0");
        assertEquals("http://127.0.0.1/echo", found.getUrl());
        assertEquals(PrimitiveSchema.STRING, found.getReturnType());

        // Reads the file that register wrote and parses it apart from the registry; the resulting
        // map is keyed by resourceId, hence get(7).
        HttpResource stored = (HttpResource) ResourceJsonConverter
                .parseResources(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).get(7);
        assertEquals(HttpMethod.POST, stored.getHttpMethod());
        assertEquals("text", stored.getParams().get(0).getName());
        assertEquals(3000, stored.getTimeout());
    }

    @Test
    public void returnTypeSurvivesSavingAndReloading() {
        // register writes the registry with toJson, and the registry reads its file back with parseResources.
        Resource resource = ResourceJsonConverter.deserialize(("{\"resourceType\":\"HSF\",\"interfaceName\":\"i\","
                + "\"methodName\":\"m\",\"isSecure\":false,\"domain\":\"PUSH\",\"resourceId\":8,\"resourceName\":\"count\","
                + "\"version\":\"1.0\",\"created\":1,\"returnType\":\"LONG\",\"retry\":1,\"rps\":10,\"timeout\":3000,\"tps\":5}")
                .getBytes(StandardCharsets.UTF_8));

        // The map holds the one resource under its id 8, so the round trip must find it at the
        // same key.
        Resource stored = ResourceJsonConverter.parseResources(ResourceJsonConverter.toJson(Collections.singletonMap(8, resource))).get(8);
        // The JSON names the return type "LONG", and the assertion expects that name to come back
        // as the I64 schema after writing and reading.
        assertEquals(PrimitiveSchema.I64, stored.getReturnType());
    }
}
