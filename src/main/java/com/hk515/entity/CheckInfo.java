package com.hk515.entity;

/**
 * 
 * 检查检验
 * 
 *
 */
public class CheckInfo {
    
}
