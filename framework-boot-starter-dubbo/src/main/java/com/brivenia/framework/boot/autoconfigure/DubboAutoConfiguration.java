/*
 * Registers Dubbo configuration beans from "framework.dubbo.*" environment properties:
 * application, protocol, up to three registries, provider, consumer and monitor. The class is
 * active only when Dubbo's Exporter class is on the classpath and framework.dubbo.application.name
 * is set. Spring passes in the context and Environment through the Aware callbacks, which run
 * before afterPropertiesSet. That method may first copy a classpath properties file into system
 * properties, then calls each definition helper in turn. Each helper reads values through the
 * static env and writes a bean definition into the context's bean factory, so at that point the
 * beans are only defined, not yet created.
 */
package com.brivenia.framework.boot.autoconfigure;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ConsumerConfig;
import com.alibaba.dubbo.config.MonitorConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.ProviderConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.rpc.Exporter;
import com.brivenia.framework.base.utils.StringUtils;
import com.brivenia.framework.boot.autoconfigure.properties.DubboProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * <strong> Dubbo Auto Config</strong>
 *
 */
@Configuration
@ConditionalOnClass({Exporter.class})
@EnableConfigurationProperties({DubboProperties.class})
@ConditionalOnProperty(prefix = "framework.dubbo", name = "application.name")
public class DubboAutoConfiguration implements BeanFactoryPostProcessor,
        ApplicationContextAware, InitializingBean, EnvironmentAware {
	private static Logger logger = LoggerFactory.getLogger(DubboAutoConfiguration.class);
	// Component label passed to each LogUtils.instantiateInfo call, alongside the bean name.
	private static final String COMPONENT_ID = "Dubbo";
    // Held statically so the private helpers called from afterPropertiesSet can reach the context
    // and environment stored by the Aware callbacks.
    private static ApplicationContext appCtx;
    private static Environment env;
    // Bean names under which the definitions are registered; registries append their slot number,
    // so registry slot 2 without an id becomes "registryConfig2".
    private static final String APPLICATION_CONFIG = "applicationConfig";
    private static final String PROTOCOL_CONFIG = "protocolConfig";
    private static final String REGISTRY_CONFIG = "registryConfig";
    private static final String PROVIDER_CONFIG = "providerConfig";
    private static final String CONSUMER_CONFIG = "consumerConfig";
    private static final String MONITOR_CONFIG = "monitorConfig";
    
    // Stores the context whose bean factory afterPropertiesSet later casts to a
    // BeanDefinitionRegistry.
    @Override
    public void setApplicationContext(ApplicationContext appCtx)
            throws BeansException {
        DubboAutoConfiguration.appCtx = appCtx;
    }
    
    // Stores the environment that every getProperty call reads; it must be set before
    // afterPropertiesSet runs.
    @Override
    public void setEnvironment(Environment environment) {
        DubboAutoConfiguration.env = environment;
    }
    
    @Override
    public void postProcessBeanFactory(
            ConfigurableListableBeanFactory beanFactory)
            throws BeansException {
       
    }
    
    @Override
    public void afterPropertiesSet() throws Exception {
        // Names an optional classpath file whose entries are merged into JVM system properties
        // before any bean definition is built.
        String resolveProperties = getProperty("framework.dubbo.resolve-properties");
        if (StringUtils.isNotEmpty(resolveProperties)) {
        	// 将指定的classpath属性文件载入系统属性
        	Resource resource = new ClassPathResource(resolveProperties);
        	// putAll overwrites any existing system property that has the same key.
        	System.getProperties().putAll(PropertiesLoaderUtils.loadProperties(resource));
        }

        // The casts assume a configurable context whose bean factory also implements
        // BeanDefinitionRegistry; otherwise a ClassCastException stops startup.
        ConfigurableApplicationContext configurableApplicationContext = (ConfigurableApplicationContext) appCtx;
        BeanDefinitionRegistry beanDefinitionRegistry = (BeanDefinitionRegistry) configurableApplicationContext.getBeanFactory();
        definitionApplicationConfig(beanDefinitionRegistry, "framework.dubbo.application");
        definitionProtocolConfig(beanDefinitionRegistry, "framework.dubbo.protocol");
        // Three fixed registry slots; any slot without an address is skipped, so anywhere from
        // zero to three registry beans may result.
        definitionRegistryConfig(beanDefinitionRegistry, "framework.dubbo.registry1", 1);
        definitionRegistryConfig(beanDefinitionRegistry, "framework.dubbo.registry2", 2);
        definitionRegistryConfig(beanDefinitionRegistry, "framework.dubbo.registry3", 3);
        definitionProviderConfig(beanDefinitionRegistry, "framework.dubbo.provider");
        definitionConsumerConfig(beanDefinitionRegistry, "framework.dubbo.consumer");
        definitionMonitorConfig(beanDefinitionRegistry, "framework.dubbo.monitor");
    }
    
    // Returns null when the property is absent, which the helpers use to decide whether to set an
    // optional value.
    private String getProperty(String name) {
    	return env.getProperty(name);
    }
    
    // The default is used only when the property is absent; an empty value is returned as it is.
    private String getProperty(String name, String defaultValue) {
    	return env.getProperty(name, defaultValue);
    }
    
    private void definitionApplicationConfig(
            BeanDefinitionRegistry beanDefinitionRegistry,
            String prefix) {
    	// A blank name still passes the class-level property condition, but here it stops startup
    	// with a RuntimeException.
    	if (StringUtils.isBlank(getProperty(prefix + ".name"))) {
			throw new RuntimeException("framework.dubbo.application.name 不能为空");
		}
    	
        BeanDefinitionBuilder definitionBuilder = BeanDefinitionBuilder.genericBeanDefinition(ApplicationConfig.class);
        definitionBuilder.addPropertyValue("name", getProperty(prefix + ".name", "XxxApplicationName"));
        // The logger value is set even when absent, in which case null is passed.
        definitionBuilder.addPropertyValue("logger", getProperty(prefix + ".logger"));

        beanDefinitionRegistry.registerBeanDefinition(APPLICATION_CONFIG, definitionBuilder.getBeanDefinition());
        LogUtils.instantiateInfo(COMPONENT_ID, APPLICATION_CONFIG, ApplicationConfig.class, logger);
    }
    
    private void definitionProtocolConfig(
            BeanDefinitionRegistry beanDefinitionRegistry,
            String prefix) {
        // Port and the other values are given as strings; Spring converts them to the target
        // property types when the bean is created.
        BeanDefinitionBuilder definitionBuilder = BeanDefinitionBuilder.genericBeanDefinition(ProtocolConfig.class);
        // The protocol bean gets the fixed id "dubboInnerService"; name defaults to "dubbo" and
        // port to 20880.
        definitionBuilder.addPropertyValue("id", "dubboInnerService");
        definitionBuilder.addPropertyValue("name", getProperty(prefix + ".name", "dubbo"));
        definitionBuilder.addPropertyValue("port", getProperty(prefix + ".port", "20880"));
        definitionBuilder.addPropertyValue("payload", getProperty(prefix + ".payload"));

        beanDefinitionRegistry.registerBeanDefinition(PROTOCOL_CONFIG, definitionBuilder.getBeanDefinition());
        LogUtils.instantiateInfo(COMPONENT_ID, PROTOCOL_CONFIG, ProtocolConfig.class, logger);
    }
    
    private void definitionRegistryConfig(
            BeanDefinitionRegistry beanDefinitionRegistry,
            String prefix,
            int num) {
    	// A registry is defined only when its address is non-empty; an absent or empty address
    	// leaves the whole slot out.
    	if (StringUtils.isNotEmpty(getProperty(prefix + ".address"))) {
	        BeanDefinitionBuilder definitionBuilder = BeanDefinitionBuilder.genericBeanDefinition(RegistryConfig.class);
			// The id and the bean name both come from the ".id" property when it is given, and
			// otherwise from "registryConfig" plus the slot number, so the two always match.
			if (StringUtils.isNotEmpty(getProperty(prefix + ".id"))) {
	        	definitionBuilder.addPropertyValue("id", getProperty(prefix + ".id"));
	        } else {
	        	definitionBuilder.addPropertyValue("id", REGISTRY_CONFIG + num);
	        }
	        // The protocol defaults to "zookeeper" when unset.
	        definitionBuilder.addPropertyValue("protocol", getProperty(prefix + ".protocol", "zookeeper"));
			definitionBuilder.addPropertyValue("address", getProperty(prefix + ".address"));
			// register, subscribe and default are copied only when the property exists, so unset
			// keys keep RegistryConfig's own defaults.
			if (getProperty(prefix + ".register") != null) {
				definitionBuilder.addPropertyValue("register", getProperty(prefix + ".register"));
			}
			if (getProperty(prefix + ".subscribe") != null) {
				definitionBuilder.addPropertyValue("subscribe", getProperty(prefix + ".subscribe"));
			}
			if (getProperty(prefix + ".default") != null) {
				definitionBuilder.addPropertyValue("default", getProperty(prefix + ".default"));
			}
	        if (StringUtils.isNotEmpty(getProperty(prefix + ".id"))) {
	        	beanDefinitionRegistry.registerBeanDefinition(getProperty(prefix + ".id"), definitionBuilder.getBeanDefinition());
	        } else {
	        	beanDefinitionRegistry.registerBeanDefinition(REGISTRY_CONFIG + num, definitionBuilder.getBeanDefinition());
	        }
			
			definitionBuilder.addPropertyValue("file", getProperty(prefix + ".file"));
	        // The log line uses the slot-based name even when a custom id was used as the bean
	        // name.
	        LogUtils.instantiateInfo(COMPONENT_ID, REGISTRY_CONFIG + num, RegistryConfig.class, logger);
    	}
    }
    
    private void definitionProviderConfig(
            BeanDefinitionRegistry beanDefinitionRegistry,
            String prefix) {
        BeanDefinitionBuilder definitionBuilder = BeanDefinitionBuilder.genericBeanDefinition(ProviderConfig.class);
        // filter defaults to "dubboProviderFilter"; timeout, retries and delay are added only when
        // present, leaving Dubbo's defaults otherwise.
        definitionBuilder.addPropertyValue("filter", getProperty(prefix + ".filter", "dubboProviderFilter"));
        if (getProperty(prefix + ".timeout") != null) {
			definitionBuilder.addPropertyValue("timeout", getProperty(prefix + ".timeout"));
        }
        if (getProperty(prefix + ".retries") != null) {
			definitionBuilder.addPropertyValue("retries", getProperty(prefix + ".retries"));
        }
        if (getProperty(prefix + ".delay") != null) {
			definitionBuilder.addPropertyValue("delay", getProperty(prefix + ".delay"));
        }
        
        beanDefinitionRegistry.registerBeanDefinition(PROVIDER_CONFIG, definitionBuilder.getBeanDefinition());
        LogUtils.instantiateInfo(COMPONENT_ID, PROVIDER_CONFIG, ProviderConfig.class, logger);
    }
    
    private void definitionConsumerConfig(
            BeanDefinitionRegistry beanDefinitionRegistry,
            String prefix) {
        BeanDefinitionBuilder definitionBuilder = BeanDefinitionBuilder.genericBeanDefinition(ConsumerConfig.class);
        // filter is passed through even when absent, giving a null value.
        definitionBuilder.addPropertyValue("filter", getProperty(prefix + ".filter"));
        // Defaults are timeout 1000000 milliseconds (about 16.7 minutes), check false so that
        // missing providers do not fail consumer startup, and retries 0 so that a failed call is
        // not retried.
        definitionBuilder.addPropertyValue("timeout", getProperty(prefix + ".timeout", "1000000"));
        definitionBuilder.addPropertyValue("check", getProperty(prefix + ".check", "false"));
        definitionBuilder.addPropertyValue("retries", getProperty(prefix + ".retries", "0"));

        beanDefinitionRegistry.registerBeanDefinition(CONSUMER_CONFIG, definitionBuilder.getBeanDefinition());
        LogUtils.instantiateInfo(COMPONENT_ID, CONSUMER_CONFIG, ConsumerConfig.class, logger);
    }
    
    private void definitionMonitorConfig(
            BeanDefinitionRegistry beanDefinitionRegistry,
            String prefix) {
        BeanDefinitionBuilder definitionBuilder = BeanDefinitionBuilder.genericBeanDefinition(MonitorConfig.class);
        // Only the protocol is set, and it is null when framework.dubbo.monitor.protocol is
        // absent.
        definitionBuilder.addPropertyValue("protocol", getProperty(prefix + ".protocol"));

        beanDefinitionRegistry.registerBeanDefinition(MONITOR_CONFIG, definitionBuilder.getBeanDefinition());
        LogUtils.instantiateInfo(COMPONENT_ID, MONITOR_CONFIG, MonitorConfig.class, logger);
    }
}
