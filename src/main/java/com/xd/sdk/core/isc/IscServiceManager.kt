/*
 * Inter-module calls by name: a module registers an object under a service name, and a caller
 * that cannot link against that module calls its public methods by method name. A service or
 * method that is not there throws IscException.
 */
package com.xd.sdk.core.isc

import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ConcurrentHashMap

object IscServiceManager {
    private val services = ConcurrentHashMap<String, Any>()

    @JvmStatic
    fun registerService(name: String, service: Any) {
        services[name] = service
    }

    @JvmStatic
    fun getService(name: String): IscService =
        IscService(name, services[name] ?: throw IscException("service $name is not registered"))
}

class IscService internal constructor(private val name: String, private val target: Any) {

    fun getMethod(methodName: String): IscMethod {
        if (target.javaClass.methods.none { it.name == methodName }) {
            throw IscException("service $name has no method $methodName")
        }
        return IscMethod(target, methodName)
    }

    fun directCall(methodName: String, vararg args: Any?): Any? = getMethod(methodName).call(*args)
}

class IscMethod internal constructor(private val target: Any, private val methodName: String) {

    fun call(vararg args: Any?): Any? {
        val method = target.javaClass.methods.firstOrNull {
            it.name == methodName && it.parameterTypes.size == args.size
        } ?: throw IscException("$methodName takes no ${args.size} arguments")
        return try {
            method.invoke(target, *args)
        } catch (e: InvocationTargetException) {
            throw IscException("$methodName failed: ${e.targetException.message}", e.targetException)
        } catch (e: IllegalArgumentException) {
            throw IscException("$methodName: ${e.message}", e)
        }
    }
}

class IscException(message: String, cause: Throwable? = null) : Exception(message, cause)
