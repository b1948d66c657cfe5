package com.garsato.bean.base;

public class EmptyEntity {
}
