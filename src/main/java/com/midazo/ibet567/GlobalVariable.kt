package com.midazo.ibet567

class GlobalVariable {
    // this app's site at the backend, and where its requests come from
    val gweb_id = "567"
    val fromWhere = "android"
    // RSA-2048 public key (X.509, Base64) that the login result is encrypted with
    val pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAr0LZFjmAfv/XdNPWbV0jyx17hgC0ZfxOwVlc5miNizS0TqCw4gy0/hOKurctl/sY4CH3VdspZnNF9vqV9wfcHenaDtSeGf+Qh3j+Q09N8w8r6GoLQYHjvzirUreSyM6+3yCOHeMvqcX6JtHoO2jPFrIeTwFLLiX9sKpIbqajmsDLN08/pjGerjzVdGN2pYvOXLb4aCP8+AxLrANtFvhOITVDFiMDZqaE8LaUcQjRrnyHpIP2Ixmrtcyl6T0zYDcZxxwC8uSzh3X6pPWDpqT/bwDYOFfxqZaGNgIFsrKyRdXNxtM1qGyvV0AHQNhLAmX6rF/m64Fkct7x6hkkrdM2ZwIDAQAB"
}
