/*
 * Spring configuration that scans the model package for components and the dao package for MyBatis
 * mappers. It also registers a CustomExpressionFactory bean built with its no-argument
 * constructor.
 */
package com.garnedor.hussar.support.engine.plugin.model.config;

import com.garnedor.hussar.support.engine.plugin.model.factory.CustomExpressionFactory;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 插件引擎数据建模配置类
 *
 */
@Configuration
@ComponentScan("com.garnedor.hussar.support.engine.plugin.model")
@MapperScan("com.garnedor.hussar.support.engine.plugin.model.dao")
public class EnginePluginModelConfig {
	
	@Bean
	public CustomExpressionFactory customExpressionFactory() {
		return new CustomExpressionFactory();
	}
	
}
