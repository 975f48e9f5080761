/*
 * The engine's entry into the SDK. Bridge services are registered here by the name in their
 * interface's @BridgeService; a call names the service, the method (its @BridgeMethod name) and
 * carries the arguments as one JSON object. Each parameter is filled by its type and @BridgeParam
 * key: Activity is the caller's activity (else the top one), IBridgeCallback the caller's callback,
 * JSONObject, String, Array<String> and Any? come from the JSON. An unknown service or method, an
 * argument of the wrong kind, or a call that fails answers {"error":{"code":..,"msg":..}} through
 * the callback.
 */
package com.xd.sdk.enginebridge

import android.app.Activity
import com.xd.sdk.account.bridge.BridgeAccountImpl
import com.xd.sdk.announcement.bridge.BridgeAnnouncementImpl
import com.xd.sdk.payment.bridge.BridgePaymentImpl
import com.xd.sdk.taptap.bridge.event.BridgeEventImpl
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.enginebridge.annotation.BridgeMethod
import com.xd.sdk.enginebridge.annotation.BridgeParam
import com.xd.sdk.enginebridge.annotation.BridgeService
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

object EngineBridge {

    const val ERROR_CODE = 60001

    private val services = ConcurrentHashMap<String, IBridgeService>()

    init {
        // The SDK's bridge services, by area:
        // announcements and event tracking
        register(BridgeAnnouncementImpl())
        register(BridgeEventImpl())

        // payment
        register(BridgePaymentImpl())

        // account
        register(BridgeAccountImpl())

    }

    /**
     * Registers a service under the @BridgeService name of the interface it implements; a later
     * service of the same name replaces the earlier one.
     */
    @JvmStatic
    fun register(service: IBridgeService) {
        val name = serviceInterfaces(service).firstNotNullOfOrNull {
            it.getAnnotation(BridgeService::class.java)?.value
        } ?: throw IllegalArgumentException("${service.javaClass.name} has no @BridgeService")
        services[name] = service
    }

    @JvmStatic
    fun call(
        activity: Activity?,
        serviceName: String,
        methodName: String,
        args: String?,
        callback: IBridgeCallback?
    ) {
        val json = try {
            if (args.isNullOrBlank()) JSONObject() else JSONObject(args)
        } catch (e: JSONException) {
            return fail(callback, "arguments are no JSON object: ${e.message}")
        }
        val service = services[serviceName]
            ?: return fail(callback, "unknown bridge service: $serviceName")
        val method = serviceInterfaces(service).flatMap { it.methods.asList() }
            .firstOrNull { it.getAnnotation(BridgeMethod::class.java)?.value == methodName }
            ?: return fail(callback, "unknown method $methodName of $serviceName")
        val values = try {
            fillParameters(method, activity ?: LifeUtil.getTopActivity(), json, callback)
        } catch (e: IllegalArgumentException) {
            return fail(callback, "$serviceName.$methodName: ${e.message}")
        }
        try {
            method.invoke(service, *values)
        } catch (e: InvocationTargetException) {
            XDLogger.e("bridge call $serviceName.$methodName failed: ${e.targetException}")
            fail(callback, "$serviceName.$methodName failed: ${e.targetException.message}")
        }
    }

    private fun serviceInterfaces(service: IBridgeService): List<Class<*>> {
        val found = mutableListOf<Class<*>>()
        var c: Class<*>? = service.javaClass
        while (c != null) {
            c.interfaces.filterTo(found) { IBridgeService::class.java.isAssignableFrom(it) }
            c = c.superclass
        }
        return found
    }

    private fun fillParameters(
        method: Method,
        activity: Activity?,
        args: JSONObject,
        callback: IBridgeCallback?
    ): Array<Any?> = Array(method.parameterTypes.size) { i ->
        val type = method.parameterTypes[i]
        val key = method.parameterAnnotations[i].filterIsInstance<BridgeParam>().firstOrNull()?.value
        when {
            Activity::class.java.isAssignableFrom(type) -> activity
            type == IBridgeCallback::class.java -> callback
            key == null -> throw IllegalArgumentException("parameter $i has no @BridgeParam")
            else -> convert(type, key, if (args.isNull(key)) null else args.get(key))
        }
    }

    private fun convert(type: Class<*>, key: String, value: Any?): Any? {
        if (value == null) return null
        return when (type) {
            JSONObject::class.java -> when (value) {
                is JSONObject -> value
                is String -> parse(key) { JSONObject(value) }
                else -> unusable(key, "a JSON object")
            }
            String::class.java -> if (value is String) value else value.toString()
            Array<String>::class.java -> {
                val array = when (value) {
                    is JSONArray -> value
                    is String -> parse(key) { JSONArray(value) }
                    else -> unusable(key, "an array of strings")
                }
                Array(array.length()) { array.getString(it) }
            }
            Any::class.java -> value
            else -> unusable(key, type.simpleName)
        }
    }

    private fun <T> parse(key: String, block: () -> T): T = try {
        block()
    } catch (e: JSONException) {
        throw IllegalArgumentException("argument $key: ${e.message}")
    }

    private fun unusable(key: String, wanted: String): Nothing =
        throw IllegalArgumentException("argument $key is not $wanted")

    private fun fail(callback: IBridgeCallback?, message: String) {
        XDLogger.e(message)
        callback?.onResult(
            JSONObject().put("error", JSONObject().put("code", ERROR_CODE).put("msg", message)).toString()
        )
    }
}
