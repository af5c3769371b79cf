/*
 * Holds a map of settings and reads values from it by key, either directly or from a nested map
 * one level down. Both string getters trim the value through StrUtil.trimStr, while the typed
 * getter only casts. setEnv must be called before any getter, because every read dereferences env.
 */
package com.jalnerix.spring.config.env;

import com.jalnerix.util.string.StrUtil;

import java.util.Map;

/**
 * 自定义环境配置类
 */
public class EnvProperties {

    private Map<String, Object> env;

    public Map<String, Object> getEnv() {
        return env;
    }

    public void setEnv(Map<String, Object> env) {
        this.env = env;
    }

    /**
     * 获取配置文件某属性值
     *
     * @param property 配置属性key
     * @return 属性值
     */
    public String getProperty(String property) {
        return StrUtil.trimStr(env.get(property));
    }

    /**
     * 获取配置文件某前缀的某个配置属性
     *
     * @param key      配置属性key
     * @param property 值的属性
     * @return 属性值
     */
    @SuppressWarnings("rawtypes")
    public String getProperty(String key, String property) {
        Map properties = getProperty(key, Map.class);
        if (properties == null) {
            return "";
        }
        return StrUtil.trimStr(properties.get(property));
    }

    @SuppressWarnings("unchecked")
    public <T> T getProperty(String key, Class<T> requiredType) {
        // The cast is unchecked and requiredType is never consulted, so a wrong type fails only
        // where the caller uses the result.
        return (T) env.get(key);
    }
}
